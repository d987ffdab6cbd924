package com.ixrotix.app.email;

/** Layout resource ids of the mail app, each field the R.layout of the same name. */
public final class LayoutIds {
    public static final int A = R.layout.message_list_footer;
    public static final int action_bar_custom_view = R.layout.action_bar_custom_view;
    public static final int mailboxListItem = R.layout.mailbox_list_item;
    public static final int mailbox_list = R.layout.mailbox_list;
    public static final int message_list_item = R.layout.message_list_item;
    public static final int message_pager_fragment = R.layout.message_pager_fragment;
    public static final int message_view = R.layout.message_view;
    public static final int message_view_attachment = R.layout.message_view_attachment;
    public static final int message_view_search = R.layout.message_view_search;
    public static final int upgrade_accounts_item = R.layout.upgrade_accounts_item;
    public static final int y = R.layout.message_list_fragment;

    private LayoutIds() {
    }
}
