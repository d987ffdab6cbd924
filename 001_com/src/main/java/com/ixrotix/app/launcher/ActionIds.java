/*
 * Four named int constants that give fixed identifier values to code elsewhere in the package.
 */
package com.ixrotix.app.launcher;

public final class ActionIds {
    public static final int ID_ACTION_1 = 2131492906;
    public static final int ID_ACTION_2 = 2131492899;
    public static final int ID_ACTION_3 = 2131492908;
    public static final int ID_ACTION_4 = 2131492907;
}
