package com.ixrotix.app.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ixrotix.provider.ContactData;

/**
 * etp.com.android.contacts.action.SHOW_OR_CREATE_CONTACT on a mailto: or tel: uri (the GAL
 * contact's Save, mail's add-sender): finds the business contact with that address or number, or
 * creates it from the extras (name or first/last name, email, phones with their types, company,
 * job title), then opens the contacts list on it.
 */
public class ShowOrCreateContactActivity extends Activity {

    private static final String[][] PHONE_EXTRAS = {{"phone", "phone_type"},
            {"secondary_phone", "secondary_phone_type"}, {"tertiary_phone", "tertiary_phone_type"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        boolean byNumber = data != null && "tel".equals(data.getScheme());
        // an empty address (the GAL Save sends "mailto:") is taken from the extras
        String address = data == null ? null : data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(address)) {
            address = intent.getStringExtra(byNumber ? "phone" : "email");
        }
        long contactId = TextUtils.isEmpty(address) ? -1 : findContact(address, byNumber);
        if (contactId < 0) {
            contactId = createContact(intent, address, byNumber);
        }
        Intent list = new Intent(this, ContactsListActivity.class);
        list.setData(ContentUris.withAppendedId(ContactsListActivity.CONTACTS_URI, contactId));
        startActivity(list);
        finish();
    }

    private long findContact(String address, boolean byNumber) {
        Cursor c;
        if (byNumber) {
            c = getContentResolver().query(Uri.withAppendedPath(Uri.parse("content://etp.com.android.contacts/phone_lookup"),
                    Uri.encode(address)), new String[] {"_id"}, null, null, null);
        } else {
            c = getContentResolver().query(ContactData.CONTENT_URI, new String[] {"contact_id"},
                    "mimetype=? AND data1=? COLLATE NOCASE", new String[] {"vnd.ixrotix.cursor.item/email_v2", address}, null);
        }
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private long createContact(Intent intent, String address, boolean byNumber) {
        String name = intent.getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            String first = intent.getStringExtra("first_name");
            String last = intent.getStringExtra("last_name");
            name = TextUtils.join(" ", new String[] {first == null ? "" : first, last == null ? "" : last}).trim();
        }
        if (TextUtils.isEmpty(name)) {
            name = address;
        }
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        long contactId = ContentUris.parseId(getContentResolver().insert(ContactsListActivity.CONTACTS_URI, values));
        ImportVCardActivity.insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/name", name, 0);

        String email = byNumber ? intent.getStringExtra("email") : address;
        if (!TextUtils.isEmpty(email)) {
            ImportVCardActivity.insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/email_v2", email, 2);
        }
        boolean numberAdded = false;
        for (String[] extra : PHONE_EXTRAS) {
            String phone = intent.getStringExtra(extra[0]);
            if (!TextUtils.isEmpty(phone)) {
                ImportVCardActivity.insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/phone_v2", phone, intent.getIntExtra(extra[1], 3));
                numberAdded |= phone.equals(address);
            }
        }
        if (byNumber && !numberAdded && !TextUtils.isEmpty(address)) {
            ImportVCardActivity.insertData(getContentResolver(), contactId, "vnd.ixrotix.cursor.item/phone_v2", address, 3);
        }
        String company = intent.getStringExtra("company");
        if (!TextUtils.isEmpty(company)) {
            ContentValues org = new ContentValues();
            org.put("contact_id", contactId);
            org.put("mimetype", "vnd.ixrotix.cursor.item/organization");
            org.put("data1", company);
            org.put("data2", 1);
            org.put("data3", intent.getStringExtra("job_title"));
            getContentResolver().insert(ContactData.CONTENT_URI, org);
        }
        return contactId;
    }
}
