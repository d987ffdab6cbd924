package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Layout of the account-creation progress dialog.
 */
public final class AppLayouts {
    public static final int _etpCreatingAccountDialog = R.layout.etp_creating_account_dialog;
}
