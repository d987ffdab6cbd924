package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/** Menu resource ids of the contacts screens, each field the R.menu of the same name in snake case with the contacts_ prefix. */
public final class MenuIds {
    public static final int galViewContact = R.menu.contacts_gal_view_contact;
}
