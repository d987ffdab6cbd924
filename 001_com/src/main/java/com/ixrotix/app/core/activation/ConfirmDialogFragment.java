package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrotix.app.core.AppStrings;

/**
 * Three-button confirmation dialog. Each button forwards to the callback, which may be null.
 */
public class ConfirmDialogFragment extends DialogFragment {
    ConfirmDialogCallback callback;

    private String message;

    public static ConfirmDialogFragment newInstance(ConfirmDialogCallback callback, String message) {
        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();

        // Held as plain fields. newInstance is the only place they are set.
        confirmDialog.callback = callback;
        confirmDialog.message = message;

        return confirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Button listeners are created per dialog and read the callback at click time, not at
        // creation.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(getString(AppStrings.positiveText),
                        new PositiveClickListener(this))
                .setNeutralButton(getString(AppStrings.neutralText), new NeutralClickListener(this))
                .setNegativeButton(getString(AppStrings.negativeText),
                        new NegativeClickListener(this)).create();

        return dialog;
    }
}
