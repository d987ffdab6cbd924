package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Layout of the account-creation screen.
 */
public final class Layouts {
    public static final int createAccount = R.layout.create_account;
}
