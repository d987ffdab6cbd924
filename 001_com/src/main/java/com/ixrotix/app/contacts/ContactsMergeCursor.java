/*
 * Merges several cursors into one and carries an extra integer index that callers set and read.
 * The index is -1 until setIndex is called.
 */
package com.ixrotix.app.contacts;

import android.database.Cursor;
import android.database.MergeCursor;

class ContactsMergeCursor extends MergeCursor {

    private int index = -1;

    public ContactsMergeCursor(Cursor[] cursors) {
        super(cursors);
        // mClosed is the closed flag inherited from the platform cursor classes; it is set back to
        // false after the merge is built.
        this.mClosed = false;
    }

    /**
     * close and isClosed are synchronized on this cursor, so a close on one thread cannot
     * interleave with a closed check made on another.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public synchronized boolean isClosed(){
        return super.isClosed();
    }

    void setIndex(int i){
        this.index = i;
    }

    int getIndex(){
        return this.index;
    }

}
