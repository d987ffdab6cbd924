/*
 * Cancels the dialog whose negative button was pressed, which also fires that dialog's cancel
 * listener if one is set.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;

class WorkHoursCancelListener implements DialogInterface.OnClickListener {

    final WorkHours hours;

    //constructor
    WorkHoursCancelListener(WorkHours work) {
        super();
        hours = work;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
