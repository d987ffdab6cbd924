package com.ixrotix.app.email.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import ixrotix.data.EmailContract;
import ixrotix.data.PeopleContract;

/** Finds the contact with the sender's address (workspace contacts) and ties the badge to it. */
class AddressLookupTask extends AsyncTask<String, Void, Uri> {
    final MessageViewFragment fragment;

    AddressLookupTask(MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Uri doInBackground(String... emails) {
        Cursor c = null;
        try {
            c = fragment.context.getContentResolver().query(
                    Uri.withAppendedPath(EmailContract.emailLookupUri, Uri.encode(emails[0])),
                    new String[]{"contact_id"}, null, null, null);
            return c != null && c.moveToFirst() ? ContentUris.withAppendedId(PeopleContract.peopleUri, c.getLong(0)) : null;
        } catch (RuntimeException e) {
            return null; // contacts not available
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Uri contact) {
        if (!isCancelled() && fragment.getActivity() != null) {
            fragment.contactBadge.assignContactUri(contact);
        }
    }
}
