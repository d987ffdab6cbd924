/*
 * Stand-in for the utilities of the Box library (outside code that no registry serves): the
 * number parsing its parsers and data objects call.
 */
package com.box.androidlib.e;

public final class c {
    private c() {
    }

    /** The number in value, or 0 when there is none. */
    public static long b(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
