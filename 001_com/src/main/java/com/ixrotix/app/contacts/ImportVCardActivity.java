package com.ixrotix.app.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.ixrotix.vcard.VCardEntry;
import com.ixrotix.vcard.VCardParser;

import ixrotix.provider.ContactData;
import ixrotix.util.EtpLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports vCard files into the business contacts. Started with a file or content uri it imports
 * that file; otherwise it scans the external storage (or the directory in extra "root") for .vcf
 * files and lets the user choose among them.
 */
public class ImportVCardActivity extends Activity {

    List vcardFileList;
    ProgressDialog progressDialog;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            importVCard(data);
            return;
        }
        String root = getIntent().getStringExtra("root");
        VcardFileScanner scanner = new VcardFileScanner(this,
                root != null ? new File(root) : Environment.getExternalStorageDirectory());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.scanning));
        progressDialog.setOnCancelListener(scanner);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), scanner);
        progressDialog.show();
        scanner.start();
    }

    /** Shows a message dialog; closing it closes the activity. */
    void showDialog(final MessageDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ImportVCardActivity.this)
                        .setMessage(dialog.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    /** Lets the user choose the found files: several when there are several, else the one. */
    void showVCardFileSelectDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = vcardFileList.size();
                String[] names = new String[size];
                for (int i = 0; i < size; i++) {
                    names[i] = ((VcardFile) vcardFileList.get(i)).name;
                }
                boolean multiple = size > 1;
                VcardFileChooser chooser = new VcardFileChooser(ImportVCardActivity.this, multiple);
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportVCardActivity.this)
                        .setTitle(StringIds.selectVCard)
                        .setPositiveButton(android.R.string.ok, chooser)
                        .setNegativeButton(android.R.string.cancel, chooser);
                if (multiple) {
                    builder.setMultiChoiceItems(names, new boolean[size], chooser);
                } else {
                    builder.setSingleChoiceItems(names, 0, chooser);
                }
                builder.show();
            }
        });
    }

    void importVCardFiles(List files) {
        List<Uri> uris = new ArrayList<Uri>();
        for (Object file : files) {
            uris.add(Uri.parse("file://" + ((VcardFile) file).getCanonicalPath()));
        }
        startImport(uris);
    }

    void importVCard(Uri uri) {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        startImport(uris);
    }

    private void startImport(final List<Uri> uris) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringIds.importing);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread("ImportVCard") {
            @Override
            public void run() {
                boolean failed = false;
                for (Uri uri : uris) {
                    try {
                        importFile(uri);
                    } catch (IOException e) {
                        EtpLog.errorWithThrowable("ImportVCardActivity", "cannot read " + uri, e);
                        failed = true;
                    }
                }
                progressDialog.dismiss();
                if (failed) {
                    showDialog(new MessageDialog(ImportVCardActivity.this, ViewIds.ioErrorDialog));
                } else {
                    finish();
                }
            }
        }.start();
    }

    /** Reads the entries of one file and adds each as a business contact with its data rows. */
    private void importFile(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        List<VCardEntry> entries;
        try {
            entries = new VCardParser().parse(in, new ProgressShower(progressDialog, uri.getLastPathSegment(), this, handler));
        } finally {
            in.close();
        }
        for (VCardEntry entry : entries) {
            if (entry.isIgnorable()) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("display_name", entry.getDisplayName());
            Uri contact = getContentResolver().insert(ContactsListActivity.CONTACTS_URI, values);
            long contactId = ContentUris.parseId(contact);
            insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/name", entry.getDisplayName(), 0);
            if (entry.organization != null) {
                insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/organization", entry.organization, 1);
            }
            for (VCardEntry.Field phone : entry.phones) {
                insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/phone_v2", phone.value, phone.type);
            }
            for (VCardEntry.Field email : entry.emails) {
                insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/email_v2", email.value, email.type);
            }
        }
    }

    /** One data row (name, organization, phone or e-mail) of a business contact. */
    static void insertData(ContentResolver resolver, long contactId, String mimeType, String value, int type) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimeType);
        values.put("data1", value);
        values.put("data2", type);
        resolver.insert(ContactData.CONTENT_URI, values);
    }
}
