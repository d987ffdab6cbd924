/*
 * Deletes the contact at the activity's selectedContactUri when the dialog button is pressed. With
 * no selected URI it does nothing, and the button index is not checked.
 */
package com.ixrotix.app.contacts;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final ContactsListActivity activity;

    DeleteClickListener(ContactsListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface i, int whichButton)
    {
        if (activity.selectedContactUri != null)
        {
            activity.getContentResolver().delete(activity.selectedContactUri, null, null);
        }

    }
}
