package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixrotix.app.core.AppStrings;

/**
 * Tells why a step of the activation failed (e.g. getting the policy); the activating screen's
 * button then offers the retry. Title and message may be replaced before it is shown again.
 */
public class ActivationMessageDialog extends DialogFragment {
    private String title;
    private String message;

    public ActivationMessageDialog() {
    }

    public ActivationMessageDialog(ActivationActivity activity) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(getString(AppStrings.okButtonLabel), null);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
