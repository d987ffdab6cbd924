package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Preference screens of DividePreferenceActivity (firstBool) and EtpPicker (secondBool).
 */
public final class BoolIds {
    public static final int firstBool = R.xml.divide_preferences;
    public static final int secondBool = R.xml.etp_picker_preferences;
}
