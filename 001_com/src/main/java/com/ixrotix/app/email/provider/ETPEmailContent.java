package com.ixrotix.app.email.provider;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app's own additions to the provider rows: the criteria of a server search.
 */
public final class ETPEmailContent {

    private ETPEmailContent() {
    }

    /** What a server search looks for: the words, the mailbox and the first result wanted. */
    public static final class SearchCriteria implements Parcelable {
        public static final Parcelable.Creator CREATOR = new SearchCriteriaCreator();
        public String query;
        public long mailboxId;
        public int offset;

        public SearchCriteria(Parcel in) {
            query = in.readString();
            mailboxId = in.readLong();
            offset = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(query);
            dest.writeLong(mailboxId);
            dest.writeInt(offset);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
