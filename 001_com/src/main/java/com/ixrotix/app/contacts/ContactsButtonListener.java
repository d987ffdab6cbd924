/*
 * Handles clicks on two buttons of the contacts screen by checking the clicked view's id. The
 * manage-apps button opens the system application settings screen. The activate button writes
 * status 1 into the status table through the content resolver. A click from any other view does
 * nothing.
 */
package com.ixrotix.app.contacts;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import ixrotix.data.StatusTable;

class ContactsButtonListener implements View.OnClickListener
{
    final ContactsListActivity activity;

    ContactsButtonListener(final ContactsListActivity contz)
    {
        this.activity = contz;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == ViewIds.manageAppsButton)
        {
            Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            activity.startActivity(intent);
        }
        else if (id == ViewIds.activateButton)
        {
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(1));
            // The update passes no selection, so the provider behind StatusTable.CONTENT_URI
            // decides which rows change.
            activity.getContentResolver().update(StatusTable.CONTENT_URI, values, null, null);
        }

    }
}
