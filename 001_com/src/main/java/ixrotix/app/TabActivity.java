package ixrotix.app;

/**
 * TabActivity that reports its resume to {@code ixrotix.app.Activity.onETPActivityResume()}.
 */

public class TabActivity extends android.app.TabActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Reported after super.onResume, so the activity is already resumed.
        Activity.onETPActivityResume(this);
    }
}
