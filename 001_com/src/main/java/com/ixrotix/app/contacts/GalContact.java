package com.ixrotix.app.contacts;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A contact of the Exchange global address list, handed to GalViewContactActivity as extra
 * "ContactInfo".
 */
public class GalContact implements Serializable {

    private static final long serialVersionUID = 1L;

    public String displayName;
    public String subtitle;
    public String email;
    public String firstName;
    public String lastName;
    public String company;
    public String jobTitle;
    public String office;
    public String workPhone;
    public String mobilePhone;
    public String homePhone;

    /** Reads the current row of a cursor in GalProvider.projection order. */
    static GalContact fromCursor(Cursor cursor) {
        GalContact contact = new GalContact();
        contact.displayName = cursor.getString(1);
        contact.email = cursor.getString(2);
        contact.workPhone = cursor.getString(4);
        contact.homePhone = cursor.getString(5);
        contact.mobilePhone = cursor.getString(6);
        contact.office = cursor.getString(7);
        contact.jobTitle = cursor.getString(8);
        contact.company = cursor.getString(9);
        contact.firstName = cursor.getString(11);
        contact.lastName = cursor.getString(12);
        if (contact.jobTitle != null && contact.company != null) {
            contact.subtitle = contact.jobTitle + ", " + contact.company;
        } else {
            contact.subtitle = contact.jobTitle != null ? contact.jobTitle : contact.company;
        }
        return contact;
    }
}
