/*
 * Three named int constants that other classes refer to by name.
 */
package com.ixrotix.app.launcher;

public final class ViewIds2 {
    public static final int ID_VIEW_1 = 2131361795;
    public static final int ID_VIEW_2 = 2131361796;
    public static final int ID_VIEW_3 = 2131361821;
}
