/*
 * Rebuilds EmailContent.HostAuth objects from a Parcel through the HostAuth Parcel constructor and
 * allocates HostAuth arrays for Parcelable unmarshalling.
 */
package com.ixrotix.app.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class HostAuthCreator implements Parcelable.Creator {


    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.readHostAuth(parcel);
    }

    /**
     * Returns a typed HostAuth[], so the caller may cast the result to HostAuth[].
     */
    @Override
    public Object[] newArray(int i) {
        return this.newHostAuthArray(i);
    }

    public EmailContent.HostAuth readHostAuth(Parcel source) {
        return new EmailContent.HostAuth(source);
    }

    public EmailContent.HostAuth[] newHostAuthArray(int size) {
        return new EmailContent.HostAuth[size];
    }
}
