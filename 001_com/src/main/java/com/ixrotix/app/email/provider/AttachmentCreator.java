/*
 * Rebuilds Attachment objects from a Parcel through the Attachment parcel constructor, and
 * allocates typed Attachment arrays for Parcelable unmarshalling.
 */
package com.ixrotix.app.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentCreator implements Parcelable.Creator {
    AttachmentCreator() {
    }

    @Override
    public Attachment createFromParcel(Parcel source) {
        return new Attachment(source);
    }

    @Override
    public Attachment[] newArray(int size) {
        return new Attachment[size];
    }
}
