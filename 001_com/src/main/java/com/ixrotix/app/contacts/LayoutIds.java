package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/** Layout resource ids of the contacts screens, each field the R.layout of the same name in snake case with the contacts_ prefix. */
public final class LayoutIds {
    public static final int accountItem = R.layout.contacts_account_item;
    public static final int callInfoScreen = R.layout.contacts_call_info_screen;
    public static final int callerInfo = R.layout.contacts_caller_info;
    public static final int galViewContact = R.layout.contacts_gal_view_contact;
    public static final int phoneItem = R.layout.contacts_phone_item;
    public static final int setPrimaryFrame = R.layout.contacts_set_primary_frame;
    public static final int list = R.layout.contacts_list;
}
