package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrotix.app.core.Strings;

/**
 * Confirmation dialog in which the negative button runs the callback through ConfirmClickListener.
 * The positive button has no listener, so it only closes the dialog.
 */
public class ActivationConfirmDialog extends DialogFragment {

    private String message;
    ActivationCallback callback;

    /**
     * The callback and message are kept in fields, so they must be passed here before the dialog
     * is shown.
     */
    public static ActivationConfirmDialog newInstance(ActivationCallback callback, String message) {
        ActivationConfirmDialog dlg = new ActivationConfirmDialog();
        dlg.callback = callback;
        dlg.message = message;
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(Strings.dialogPositiveButton), null)
                .setNegativeButton(getString(Strings.dialogNegativeButton),
                        new ConfirmClickListener(this)
                )
                .create();
    }
}
