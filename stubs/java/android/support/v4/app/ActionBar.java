/*
 * Stand-in for the ActionBarSherlock 3.x action bar API (android.support.v4.app.ActionBar), which no
 * registry serves. It hands every call on to the platform's android.app.ActionBar of the activity.
 */
package android.support.v4.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

public class ActionBar {

    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;
    public static final int DISPLAY_USE_LOGO = android.app.ActionBar.DISPLAY_USE_LOGO;
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition, long itemId);
    }

    private final android.app.ActionBar bar;

    private ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Wraps the platform bar of an activity; null when the activity's theme has none. */
    public static ActionBar of(android.app.Activity activity) {
        android.app.ActionBar bar = activity.getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void setNavigationMode(int mode) { bar.setNavigationMode(mode); }
    public int getNavigationMode() { return bar.getNavigationMode(); }
    public void setDisplayOptions(int options) { bar.setDisplayOptions(options); }
    public int getDisplayOptions() { return bar.getDisplayOptions(); }
    public void setDisplayShowTitleEnabled(boolean show) { bar.setDisplayShowTitleEnabled(show); }
    public void setDisplayShowHomeEnabled(boolean show) { bar.setDisplayShowHomeEnabled(show); }
    public void setDisplayHomeAsUpEnabled(boolean up) { bar.setDisplayHomeAsUpEnabled(up); }
    public void setBackgroundDrawable(Drawable d) { bar.setBackgroundDrawable(d); }
    public void setCustomView(int resId) { bar.setCustomView(resId); }
    public View getCustomView() { return bar.getCustomView(); }
    public void setSelectedNavigationItem(int position) { bar.setSelectedNavigationItem(position); }
    public void hide() { bar.hide(); }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener listener) {
        bar.setListNavigationCallbacks(adapter, listener == null ? null : new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return listener.onNavigationItemSelected(itemPosition, itemId);
            }
        });
    }
}
