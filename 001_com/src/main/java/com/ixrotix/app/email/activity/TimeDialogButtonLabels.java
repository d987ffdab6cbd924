/*
 * Gives a TimePickerDialog's positive and negative buttons the supplied labels as soon as the
 * dialog is shown.
 */
package com.ixrotix.app.email.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

class TimeDialogButtonLabels implements DialogInterface.OnShowListener {

        final OofMessageSettings settings;

        final String positiveText;

        final String negativeText;

        TimeDialogButtonLabels(OofMessageSettings settings, String positiveText, String negativeText) {
            this.settings = settings;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
        }

        /**
         * The buttons are fetched on show because they do not exist before then. Using this
         * listener on a non-TimePickerDialog throws ClassCastException.
         */
        @Override
        public void onShow(DialogInterface dialog) {
            ((TimePickerDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(positiveText);
            ((TimePickerDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setText(negativeText);
        }
    }
