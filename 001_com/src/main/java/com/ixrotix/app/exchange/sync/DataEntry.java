package com.ixrotix.app.exchange.sync;

// An entry that writes its own values to a content provider operation.
interface DataEntry {

    // Add values to a content provider operation.
    void writeValues(OperationBuilder op);

    // Returns true if this entry matches type and value. Type is only used for typed entries.
    boolean matches(int type, String value);
}
