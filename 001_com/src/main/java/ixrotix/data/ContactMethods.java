/*
 * Holds content URIs for a contact-methods table and its email subset, and decodes stored type
 * values tagged with a "pre:" or "custom:" prefix.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactMethods implements BaseColumns {

    public static final Uri contactMethodsUri = Uri.parse("content://etp.contacts/contact_methods");
    public static final Uri emailMethodsUri = Uri.parse("content://etp.contacts/contact_methods/email");

    /**
     * Decodes a "pre:" value into its integer and a "custom:" value into its text.
     */
    public static Object decodeValue(String encodedValue) {
        if (encodedValue == null) {
            return null;
        } else if (encodedValue.startsWith("pre:")) {
            // For example, "pre:3" gives Integer 3; a non-numeric tail makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(encodedValue.substring(4));
        } else if (encodedValue.startsWith("custom:")) {
            return encodedValue.substring(7);
        } else {
            throw new IllegalArgumentException("the value is not a valid encoded protocol, " + encodedValue);
        }
    }
}
