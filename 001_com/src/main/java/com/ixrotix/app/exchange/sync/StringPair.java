/*
 * Two nullable strings; hasAnyValue is false only when both are null.
 */
package com.ixrotix.app.exchange.sync;

// Holds two optional strings.
public final class StringPair {
    String first;
    String second;

    boolean hasAnyValue() {
        return !(first == null && second == null);
    }
}
