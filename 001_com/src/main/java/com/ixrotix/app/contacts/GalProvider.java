/*
 * Builds query URIs for the exchange provider's global address list and names the thirteen columns
 * that are requested from it.
 */
package com.ixrotix.app.contacts;

import android.net.Uri;

public class GalProvider {

    public static final Uri galUri = Uri.parse("content://com.ixrotix.app.exchange.provider/gal/");
    public static final String[] projection = {"_id", "displayName", "emailAddress", "phoneType", "phone", "homePhone", "mobilePhone", "office", "title", "company", "alias", "firstName", "lastName"};

    /**
     * Appends the segments 1, 0 and the query text in that order, so the query "ann" gives
     * gal/1/0/ann. appendPath encodes reserved characters in the text.
     */
    public static Uri buildGalUri(String query) {
        return galUri.buildUpon()
                .appendPath("1")
                .appendPath("0")
                .appendPath(query).build();
    }
}
