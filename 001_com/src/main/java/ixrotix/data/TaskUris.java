package ixrotix.data;

import android.net.Uri;

/** The tasks table of the ETP task provider. */
public final class TaskUris {
    public static final Uri CONTENT_URI = Uri.parse("content://etp.com.android.tasks/tasks");

    private TaskUris() {
    }
}
