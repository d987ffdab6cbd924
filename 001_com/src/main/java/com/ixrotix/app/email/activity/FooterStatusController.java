package com.ixrotix.app.email.activity;

import android.view.View;

/**
 * The status line and progress of MessageListFragment: the search header's status view and
 * progress bar, and the footer's progress. finishLoading opens the mailbox that OpenAccountTask
 * waited for once the folder list of its account arrived.
 */
class FooterStatusController {
    final MessageListFragment fragment;

    FooterStatusController(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    void showProgress(boolean show) {
        int visibility = show ? View.VISIBLE : View.INVISIBLE;
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(visibility);
        }
        if (fragment.footerProgressView != null) {
            fragment.footerProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows again whether the mailbox is syncing, after a bulk change. */
    void refresh() {
        fragment.updateStatus();
    }

    /** A null text hides the status. */
    void setStatus(String text, int color) {
        if (fragment.statusView != null) {
            fragment.statusView.setText(text);
            fragment.statusView.setTextColor(color);
            fragment.statusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** The folder list of the account is there: open its mailbox of the type. */
    void finishLoading(long accountId, int mailboxType) {
        showProgress(false);
        if (fragment.getActivity() != null) {
            new OpenAccountTask(fragment, accountId, mailboxType, false).execute();
        }
    }

    /** Clears the status line. */
    void a() {
        setStatus(null, 0);
    }

    /** Shows whether the mailbox is syncing now. */
    void a(boolean syncing) {
        showProgress(syncing);
    }
}
