/*
 * Exposes a single named int constant shared across the package.
 */
package com.ixrotix.app.launcher;

public final class LabelIds {
    public static final int LABEL_ID = 2131558449;
}
