package com.ixrotix.app.email.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the child views of one row. newView fills it and stores it as the view's tag, and
 * bindView reads it back for every rebind.
 */
class MailboxViewHolder {
    final MailboxListAdapter adapter;
    /**
     * How much to indent this mailbox's display
     */
    ImageView indentView;

    /**
     * The mailbox name
     */
    TextView nameView;

    /**
     * Optional second line
     */
    TextView subtitleView;

    /**
     * The top-level container for the count badge
     */
    View countBadge;

    /**
     * The text for the unread messages count
     */
    TextView unreadCountView;

    /**
     * The text for the sync messages count
     */
    TextView syncCountView;

    /**
     * Toggle for the mailbox's sync setting
     */
    View toggleView;

    /**
     * The image to be displayed for the folder icon
     */
    ImageView typeIconView;

    MailboxViewHolder(MailboxListAdapter adapter) {
        this.adapter = adapter;
    }
}
