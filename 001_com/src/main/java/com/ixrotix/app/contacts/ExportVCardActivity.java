package com.ixrotix.app.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ixrotix.vcard.VCardEntry;

import ixrotix.provider.ContactData;
import ixrotix.util.EtpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes all business contacts with their names, organization, phones and e-mail addresses to
 * business_contacts.vcf on the external storage, tells where, and closes.
 */
public class ExportVCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(Environment.getExternalStorageDirectory(), "business_contacts.vcf");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(compose().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            Toast.makeText(this, getString(StringIds.exportDone, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            EtpLog.errorWithThrowable("ExportVCardActivity", "cannot write " + file, e);
            Toast.makeText(this, StringIds.exportFailed, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    private String compose() {
        StringBuilder out = new StringBuilder();
        Cursor contacts = getContentResolver().query(ContactsListActivity.CONTACTS_URI,
                ContactsListActivity.CONTACTS_PROJECTION, null, null, null);
        if (contacts == null) {
            return "";
        }
        try {
            while (contacts.moveToNext()) {
                VCardEntry entry = new VCardEntry();
                entry.setDisplayName(contacts.getString(1));
                Cursor data = getContentResolver().query(ContactData.CONTENT_URI,
                        new String[] {"mimetype", "data1", "data2"}, "contact_id=?",
                        new String[] {String.valueOf(contacts.getLong(0))}, null);
                while (data != null && data.moveToNext()) {
                    String mimeType = data.getString(0);
                    if (mimeType.endsWith("/phone_v2")) {
                        entry.phones.add(new VCardEntry.Field(data.getInt(2), data.getString(1)));
                    } else if (mimeType.endsWith("/email_v2")) {
                        entry.emails.add(new VCardEntry.Field(data.getInt(2), data.getString(1)));
                    } else if (mimeType.endsWith("/organization")) {
                        entry.organization = data.getString(1);
                    }
                }
                if (data != null) {
                    data.close();
                }
                out.append(entry.compose());
            }
        } finally {
            contacts.close();
        }
        return out.toString();
    }
}
