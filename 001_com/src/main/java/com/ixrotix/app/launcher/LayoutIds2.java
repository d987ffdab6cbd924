/*
 * A single public int constant, kept in its own final class.
 */
package com.ixrotix.app.launcher;

public final class LayoutIds2 {
    public static final int LAYOUT_ID = 2131755029;
}
