/*
 * Shows a three-button confirmation dialog whose message comes from the fragment arguments. Each
 * button's listener forwards the press to the stored ConfirmDialogCallback and does nothing when
 * that is null.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrotix.app.core.AppStrings;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Package-private so the click listeners can read it; it may stay null.
     */
    ConfirmDialogCallback callback;

    public static ConfirmDialogFragment newInstance(ConfirmDialogCallback callback, String message) {
        ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();

        // The message is kept in the arguments; a recreated dialog takes the host activity as
        // its callback.
        confirmDialog.callback = callback;
        Bundle args = new Bundle();
        args.putString("message", message);
        confirmDialog.setArguments(args);

        return confirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        if (callback == null && getActivity() instanceof ConfirmDialogCallback) {
            callback = (ConfirmDialogCallback) getActivity();
        }
        // The message is read from the arguments, so the fragment must be built with newInstance;
        // a plain constructor leaves getArguments() null.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
                .setPositiveButton(getString(AppStrings.positiveText),
                        new PositiveClickListener(this))
                .setNeutralButton(getString(AppStrings.neutralText), new NeutralClickListener(this))
                .setNegativeButton(getString(AppStrings.negativeText),
                        new NegativeClickListener(this)).create();

        return dialog;
    }
}
