package com.ixrotix;

/** Resource ids. */
public final class ResourceIdsTwo {

    /**
     * Compile-time constants are inlined into callers; changing one requires recompiling them.
     */
    public static final int firstId = 2131623941;

    public static final int secondId = 2131623940;

    public static final int thirdId = 2131623937;

    public static final int fourthId = 2131623938;

    public static final int ringtoneFileNames = com.ixrotix.divide.enterprise.R.array.ringtoneFileNames;

    public static final int ringtoneTitles = com.ixrotix.divide.enterprise.R.array.ringtoneTitles;
}
