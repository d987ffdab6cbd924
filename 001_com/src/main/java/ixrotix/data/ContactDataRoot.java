package ixrotix.data;

import android.net.Uri;

/** The data table of the ETP contacts provider, under which phones, e-mails and postals nest. */
public final class ContactDataRoot {
    public static final Uri contentUri = Uri.withAppendedPath(ContactsAuthority.authorityUri, "data");

    private ContactDataRoot() {
    }
}
