package com.ixrotix.app.email.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixrotix.app.email.mail.MailAddress;

/** A tapped recipient: its contact is shown, or one can be created from the address. */
class ContactInfoTask extends AsyncTask<Void, Void, Void> {
    final MessageViewFragment fragment;
    final MailAddress address;

    ContactInfoTask(MessageViewFragment fragment, MailAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (isCancelled() || fragment.getActivity() == null || address == null) {
            return;
        }
        Intent intent = new Intent("etp.com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                Uri.fromParts("mailto", address.getAddress(), null));
        if (address.getPersonal() != null) {
            intent.putExtra("name", address.getPersonal());
        }
        try {
            fragment.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no contacts app
        }
    }
}
