package ixrotix.data;

import android.net.Uri;

/** The root of the ETP MMS provider. */
public final class MmsContract {
    public static final Uri MMS_URI = Uri.parse("content://etp.mms");

    private MmsContract() {
    }
}
