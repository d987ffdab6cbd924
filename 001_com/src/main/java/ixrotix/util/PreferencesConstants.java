/*
 * Builds the shared-preferences file name from ServiceNames.primaryName plus "_preferences".
 */
package ixrotix.util;

import ixrotix.ServiceNames;

public class PreferencesConstants {

    public static final String preferencesName = ServiceNames.primaryName+"_preferences";

}
