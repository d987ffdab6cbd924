package com.ixrotix.app.contacts.model;

import android.content.Context;

import java.util.HashMap;

/**
 * The contact sources of the account types, one per type, made when first asked for.
 */
public class Sources {

    private static Sources instance;

    private final HashMap<String, ContactSource> sources = new HashMap<String, ContactSource>();

    public static synchronized Sources getInstance(Context context) {
        if (instance == null) {
            instance = new Sources();
        }
        return instance;
    }

    /** The source of the account type (null for contacts of no account); level is unused. */
    public synchronized ContactSource getSource(String accountType, int level) {
        ContactSource source = sources.get(accountType);
        if (source == null) {
            source = new ContactSource(accountType);
            sources.put(accountType, source);
        }
        return source;
    }
}
