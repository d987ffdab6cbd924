/*
 * Writes or clears the SELECTED_TAB_INDEX int extra. -1 removes it, any other index is stored, and
 * the same intent is returned.
 */
package ixrotix.app.contacts;

import android.content.Intent;

public final class SelectedTabExtras {

    public static Intent setSelectedTab(Intent intent, int selectedTabIndex) {
        if (selectedTabIndex == -1) {
            intent.removeExtra(KEY_SELECTED_TAB_INDEX);
        } else {
            intent.putExtra(KEY_SELECTED_TAB_INDEX, selectedTabIndex);
        }
        return intent;
    }

    private static final String KEY_SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";
}
