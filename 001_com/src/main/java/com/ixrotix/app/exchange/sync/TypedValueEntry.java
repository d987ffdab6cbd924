/*
 * Pairs a string value with an int type and writes them to the phone NUMBER and TYPE columns. It
 * matches only when both the type and the value agree.
 */
package com.ixrotix.app.exchange.sync;

import android.provider.ContactsContract.CommonDataKinds.Phone;

// Stores value and type in the DATA1/DATA2 columns
class TypedValueEntry implements DataEntry {
    String value;
    int type;
    final SyncContext owner;

    public TypedValueEntry(SyncContext owner, String value, int type) {
        this.owner = owner;
        this.value = value;
        this.type = type;
    }

    @Override
    public void writeValues(OperationBuilder op) {
        op.addValue(Phone.NUMBER, value);
        op.addValue(Phone.TYPE, type);
    }

    @Override
    public boolean matches(int type, String value) {
        // The types must be equal and the values equal ignoring case: (2, "ab") matches (2, "AB")
        // but not (1, "ab").
        return this.type == type && this.value.equalsIgnoreCase(value);
    }
}
