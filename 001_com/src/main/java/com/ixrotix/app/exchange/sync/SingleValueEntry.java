/*
 * Holds one string, writes it to the DATA1 column of a contacts operation, and matches other
 * strings by text alone.
 */
package com.ixrotix.app.exchange.sync;

import android.provider.ContactsContract.CommonDataKinds.StructuredName;

// Stores a single value in the DATA1 column.
class SingleValueEntry implements DataEntry {
    String value;
    final SyncContext owner;

    public SingleValueEntry(SyncContext owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void writeValues(OperationBuilder op) {
        op.addValue(StructuredName.DATA1, value);
    }

    /**
     * The type argument is ignored, and the comparison ignores case, so "Abc" matches "aBC".
     */
    @Override
    public boolean matches(int type, String value) {
        return this.value.equalsIgnoreCase(value);
    }
}
