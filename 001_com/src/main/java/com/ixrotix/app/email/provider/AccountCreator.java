/*
 * Rebuilds EmailContent.Account objects from a Parcel through the Account parcel constructor, and
 * allocates typed Account arrays for Parcelable unmarshalling.
 */
package com.ixrotix.app.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator implements Parcelable.Creator {
    AccountCreator() {
    }

    @Override
    public EmailContent.Account createFromParcel(Parcel source) {
        return new EmailContent.Account(source);
    }

    @Override
    public EmailContent.Account[] newArray(int size) {
        return new EmailContent.Account[size];
    }
}
