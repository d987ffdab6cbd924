package com.ixrotix.app.launcher;

import android.content.Intent;

/**
 * The tag of a live folder row: the row id and where a tap on it leads.
 */
class ViewTag {
    /** The row has no intent of its own; the folder's base intent with the row id is started. */
    boolean useFolderIntent;
    long rowId;
    Intent targetIntent;
}
