/*
 * Holds the view state for one contact list row: the row's contact and four reusable 128-character
 * text buffers for its name, email, phone and label.
 */
package com.ixrotix.app.contacts;

import android.database.CharArrayBuffer;

final class ContactViewHolder {

    public ContactRow contact;
    public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer emailBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer phoneBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer labelBuffer = new CharArrayBuffer(128);

}
