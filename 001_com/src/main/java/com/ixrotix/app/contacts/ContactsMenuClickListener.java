/*
 * Responds to a choice in the contact menu dialog. The dialog's adapter holds string resource ids,
 * so the tapped position is turned back into its id, and that id picks the action. View and edit
 * share ContactsListActivity.viewOrEditContact, export starts ExportVCardActivity, and delete
 * calls the activity's deleteContact. Any other id is logged by its resource entry name.
 */
package com.ixrotix.app.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import ixrotix.util.EtpLog;

class ContactsMenuClickListener implements DialogInterface.OnClickListener {

    final ContactsListActivity activity;
    final ArrayAdapter adapter;

    ContactsMenuClickListener(final ContactsListActivity contactsListActivity, final ArrayAdapter adapter) {
        this.activity = contactsListActivity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed before acting, so it is already closing when any new screen
        // starts.
        dialogInterface.dismiss();
        // Every adapter item must be an Integer resource id; the cast unboxes it for the
        // comparisons below.
        int stringResource = (Integer)adapter.getItem(i);
        if (stringResource == StringIds.viewContactsOption || stringResource == StringIds.editContactsOption) {
            // Both options go to one handler, and the resource id tells it whether to view or to
            // edit.
            ContactsListActivity.viewOrEditContact(activity, stringResource);
        }
        else if (stringResource == StringIds.exportContactsOption) {
            Context context = activity;
            Intent intent = new Intent(context, ExportVCardActivity.class);
            context.startActivity(intent);
        }
        else if (stringResource == StringIds.deleteContactOption) {
            activity.deleteContact();
        }
        else {
            final Resources res = activity.getResources();
            // The entry name puts a readable resource name in the log instead of a raw number.
            final String resName = res.getResourceEntryName(stringResource);
            EtpLog.error("ContactsListActivity", "Unexpected resource: "+resName);
        }
    }

}
