/*
 * Holds one named int constant for use by other code.
 */
package com.ixrotix.app.launcher;

public final class DimenIds {
    public static final int DIMEN_ID = 2131099648;
}
