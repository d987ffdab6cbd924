/*
 * Sets custom texts on a DatePickerDialog's confirm and dismiss buttons each time the dialog is
 * shown.
 */
package com.ixrotix.app.email.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

class DatePickerDialogLabels implements DialogInterface.OnShowListener {

        final OofMessageSettings settings;

        final String positiveText;

        final String negativeText;

        DatePickerDialogLabels(OofMessageSettings settings, String positiveText, String negativeText) {
            this.settings = settings;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
        }

        /**
         * getButton has real buttons only once the dialog is showing, which is why this runs in
         * onShow. The casts fail if the dialog is not a DatePickerDialog.
         */
        @Override
        public void onShow(DialogInterface dialog) {
            ((DatePickerDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveText);
            ((DatePickerDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setText(negativeText);
        }
    }
