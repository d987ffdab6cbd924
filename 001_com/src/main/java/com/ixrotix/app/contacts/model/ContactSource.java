package com.ixrotix.app.contacts.model;

import java.util.HashMap;

/**
 * The kinds of data that contacts of one account type carry, by mime type.
 */
public class ContactSource {

    public final String accountType;
    private final HashMap<String, FieldFormatter> kinds = new HashMap<String, FieldFormatter>();

    ContactSource(String accountType) {
        this.accountType = accountType;
        kinds.put("vnd.ixrotix.cursor.item/phone_v2", FieldFormatter.phone());
    }

    /** The formatter of the mime type, or null when this source has no such kind. */
    public FieldFormatter getKind(String mimeType) {
        return kinds.get(mimeType);
    }
}
