package com.ixrotix.app.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Lists mailboxes to move the shown message to; the pick goes to the page shown by the
 * activity's MessageViewFragment2.
 */
public class MailboxPickerDialog extends DialogFragment implements DialogInterface.OnClickListener {
    static final String ARG_TITLE = "title";
    static final String ARG_NAMES = "names";
    static final String ARG_IDS = "ids";

    public static MailboxPickerDialog newInstance(int titleId, CharSequence[] names, ArrayList<Long> ids) {
        MailboxPickerDialog dialog = new MailboxPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putCharSequenceArray(ARG_NAMES, names);
        long[] idArray = new long[ids.size()];
        for (int i = 0; i < idArray.length; i++) {
            idArray[i] = ids.get(i);
        }
        args.putLongArray(ARG_IDS, idArray);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt(ARG_TITLE))
                .setItems(getArguments().getCharSequenceArray(ARG_NAMES), this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long mailboxId = getArguments().getLongArray(ARG_IDS)[which];
        Fragment shown = getActivity().getSupportFragmentManager().findFragmentByTag("current_fragment");
        if (shown instanceof MessageViewFragment2 && ((MessageViewFragment2) shown).currentView != null) {
            ((MessageViewFragment2) shown).currentView.selectMessage(mailboxId, false);
        }
        dialog.dismiss();
    }
}
