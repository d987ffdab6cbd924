/*
 * Rebuilds ETPEmailContent.SearchCriteria objects from a Parcel through the SearchCriteria parcel
 * constructor, and allocates typed SearchCriteria arrays for Parcelable unmarshalling when
 * criteria cross process or component boundaries.
 */
package com.ixrotix.app.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchCriteriaCreator implements Parcelable.Creator {
    SearchCriteriaCreator() {
    }

    @Override
    public ETPEmailContent.SearchCriteria createFromParcel(Parcel source) {
        return new ETPEmailContent.SearchCriteria(source);
    }

    @Override
    public ETPEmailContent.SearchCriteria[] newArray(int size) {
        return new ETPEmailContent.SearchCriteria[size];
    }
}
