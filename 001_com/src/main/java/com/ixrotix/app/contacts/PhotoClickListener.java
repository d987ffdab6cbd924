package com.ixrotix.app.contacts;

import android.view.View;

/**
 * A click on the photo of a GAL contact offers to save it to the business contacts.
 */
class PhotoClickListener implements View.OnClickListener {

    final GalViewContactActivity activity;

    PhotoClickListener(GalViewContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveToContacts();
    }
}
