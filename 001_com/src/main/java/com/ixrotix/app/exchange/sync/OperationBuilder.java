/*
 * Wraps a ContentProviderOperation.Builder so entries can add column values and back references to
 * one operation. addValue and addBackReference return this for chaining, and build delegates to
 * the wrapped builder. values holds the existing row's ContentValues only when built from
 * Entity.NamedContentValues, and stays null with the other constructor.
 */
package com.ixrotix.app.exchange.sync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Entity;

// Wraps a content provider operation builder and optionally its existing values
class OperationBuilder {
    final SyncContext owner;
    ContentValues values;
    ContentProviderOperation.Builder builder;

    public OperationBuilder(SyncContext owner, ContentProviderOperation.Builder builder, Entity.NamedContentValues ncv) {
        this.owner = owner;
        this.builder = builder;
        values = ncv.values;
    }

    public OperationBuilder(SyncContext owner, ContentProviderOperation.Builder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    /**
     * The column receives a value taken from the result of the operation at index backReference in
     * the same batch.
     */
    OperationBuilder addBackReference(String column, int backReference) {
        builder.withValueBackReference(column, backReference);
        return this;
    }

    ContentProviderOperation build() {
        return builder.build();
    }

    OperationBuilder addValue(String column, Object value) {
        builder.withValue(column, value);
        return this;
    }
}
