/*
 * Confirmation dialog fragment that shows a caller-supplied message and reports the user's choice
 * through ActivationCallback. newInstance stores the message in the arguments bundle and the
 * callback in a field. onCreateDialog then builds an AlertDialog: the positive button has a null
 * listener and only closes the dialog, while the negative button goes through ConfirmClickListener
 * to the callback.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrotix.app.core.Strings;

public class ActivationConfirmDialog extends DialogFragment {

    /**
     * Not kept in the arguments, so it is null when the system recreates the fragment through its
     * no-argument constructor; ConfirmClickListener checks it for null before calling it.
     */
    ActivationCallback callback;

    /**
     * The message is kept in the arguments. The callback is a field; a recreated dialog uses the
     * host activity when it is an ActivationCallback.
     */
    public static ActivationConfirmDialog newInstance(ActivationCallback callback, String message) {
        ActivationConfirmDialog dlg = new ActivationConfirmDialog();
        dlg.callback = callback;
        Bundle args = new Bundle();
        args.putString("message", message);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (callback == null && getActivity() instanceof ActivationCallback) {
            callback = (ActivationCallback) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getString(Strings.dialogPositiveButton), null)
                .setNegativeButton(getString(Strings.dialogNegativeButton),
                        new ConfirmClickListener(this)
                )
                .create();
    }
}
