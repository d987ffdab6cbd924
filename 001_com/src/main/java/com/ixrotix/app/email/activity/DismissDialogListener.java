/*
 * Dialog button handler that only dismisses the dialog; the compose activity it keeps is left
 * untouched.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

            final MessageCompose activity;


			DismissDialogListener(MessageCompose messageCompose) {
                activity = messageCompose;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
