/*
 * Shows an alert that cannot be cancelled, built from the intent's prefix extra formatted into the
 * call-block message. Its single OK button is handled by DismissClickListener.
 */
package com.ixrotix.app.contacts.callinfo;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ixrotix.app.contacts.StringIds;

import ixrotix.app.Activity;

public class CallBlockDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

         AlertDialog.Builder builder = new AlertDialog.Builder(this);

         String prefix =  this.getIntent().getStringExtra("prefix");

        // Because setCancelable is false, the back key does not close the alert, so OK is the only
        // way out.
        builder.setMessage(getString(StringIds.callBlockMessage, prefix))
        .setTitle(getString(StringIds.callBlockTitle)).setCancelable(false)
        .setPositiveButton("OK", new DismissClickListener(CallBlockDialog.this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
