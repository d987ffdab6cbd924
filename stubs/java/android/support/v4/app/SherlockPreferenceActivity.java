/*
 * Stand-in for the ActionBarSherlock 3.x SherlockPreferenceActivity, which no registry serves: a
 * platform PreferenceActivity whose getSupportActionBar() hands on to the platform's action bar.
 */
package android.support.v4.app;

public class SherlockPreferenceActivity extends android.preference.PreferenceActivity {

    public ActionBar getSupportActionBar() {
        return ActionBar.of(this);
    }
}
