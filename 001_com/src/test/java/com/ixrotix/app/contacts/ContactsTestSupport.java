package com.ixrotix.app.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import ixrotix.provider.ContactData;

import java.util.function.BooleanSupplier;

/** Shared steps of the contacts tests: business contacts put in the provider, waiting for queries. */
public final class ContactsTestSupport {

    private ContactsTestSupport() {
    }

    /** Adds a business contact with one phone number (null for none); returns its id. */
    static long addContact(ContentResolver resolver, String name, String phone, int phoneType) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        long id = ContentUris.parseId(resolver.insert(ContactsListActivity.CONTACTS_URI, values));
        if (phone != null) {
            addPhone(resolver, id, phone, phoneType);
        }
        return id;
    }

    static Uri addPhone(ContentResolver resolver, long contactId, String phone, int phoneType) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", "vnd.ixrotix.cursor.item/phone_v2");
        data.put("data1", phone);
        data.put("data2", phoneType);
        return resolver.insert(ContactData.CONTENT_URI, data);
    }

    /** Runs the main looper until the condition holds (async queries answer from worker threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
