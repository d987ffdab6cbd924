/*
 * Preference screen that returns to the default launcher when resumed outside ETP mode.
 */
package ixrotix.app;

public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    protected void onResume() {
        super.onResume();

        Activity.onETPActivityResume(this);
    }
}
