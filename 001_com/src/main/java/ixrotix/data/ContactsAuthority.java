/*
 * Holds the base contacts content URI that table URIs append paths to.
 */
package ixrotix.data;

import android.net.Uri;

public final class ContactsAuthority {

    public static final Uri authorityUri = Uri.parse("content://etp.com.android.contacts");
}
