package com.ixrotix.app.email;

/** Menu resource ids of the mail app, each field the R.menu of the same name. */
public final class MenuIds {
    public static final int i = R.menu.i;
    public static final int j = R.menu.j;
    public static final int k = R.menu.k;
    public static final int l = R.menu.l;
    public static final int m = R.menu.m;
    public static final int mailboxContext = R.menu.mailbox_context;
    public static final int mailboxContextReduced = R.menu.mailbox_context_reduced;
    public static final int mailbox_list_options = R.menu.mailbox_list_options;
    public static final int message_view_menu = R.menu.message_view_menu;
    public static final int n = R.menu.n;

    private MenuIds() {
    }
}
