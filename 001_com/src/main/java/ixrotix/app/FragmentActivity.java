/*
 * Support-library fragment activity with the same ETP lifecycle rules as the plain base activity.
 * Resuming outside ETP mode delegates to Activity.onETPActivityResume. Pausing in ETP mode clears
 * the clipboard according to policy, and starting a search runs the reflective icon lookup.
 */
package ixrotix.app;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.ImageView;

import ixrotix.data.PolicyStore;
import ixrotix.util.ClipboardHelper;
import ixrotix.util.EtpCoreUtil;

import java.lang.reflect.Field;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the shared static helper, so the resume rule stays in one place for all base
        // activities.
        Activity.onETPActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(EtpCoreUtil.isEtpMode(this)) {

            // Clear the clipboard unless the clipboard policy is "none".

            String clipboardPermission = PolicyStore.getPolicyWithDefault(this, "com.ixrotix.app.launcher.policy.clipboard_policy", "both");
            // A missing policy defaults to "both"; only the exact value "none" keeps the clipboard
            // content.
            if (!clipboardPermission.equals("none")) {
                ClipboardHelper.setClipboardText((ClipboardManager) getSystemService(CLIPBOARD_SERVICE), "");
            }
        }
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
        // Runs once per startSearch call, after the platform has handled the search request.
        themeSearchIcon();
    }

    /**
     * Looks up the app icon view of the search dialog via reflection.
     */
    public void themeSearchIcon() {

        try {

            final PackageManager pm = getPackageManager();
            ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            SearchManager searchManager = null;
            Bundle metaData = activityInfo.metaData;

            // A missing int key reads as 0, so the early return happens only when neither
            // default_searchable nor searchable meta-data is declared; null meta-data throws into
            // the catch block.
            if (metaData.getString("android.app.default_searchable") != null) {
                final String searchClassName = metaData.getString("android.app.default_searchable");
                if (searchClassName != null) {
                    ComponentName searchComponent = new ComponentName(getPackageName(), searchClassName);
                    // Throws NameNotFoundException if the searchable activity does not exist.
                    pm.getActivityInfo(searchComponent, PackageManager.GET_META_DATA);
                }
            } else if (metaData.getInt("android.app.searchable") == 0) {
                Log.i("ixrotix.app.Activity", "[should not happen] no search metadata found");
                return;
            }

            searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

            // It's private, but reflect our way into it.
            Field mSearchDialogField = Class.forName("android.app.SearchManager").getDeclaredField("mSearchDialog");
            // Both reflected fields are private; if either class or field is absent at runtime,
            // the exception is printed and the search itself is unaffected.
            mSearchDialogField.setAccessible(true);
            Object mSearchDialog = mSearchDialogField.get(searchManager);
            Field mAppIconField = Class.forName("android.app.SearchDialog").getDeclaredField("mAppIcon");
            mAppIconField.setAccessible(true);
            ImageView mAppIcon = ((ImageView) mAppIconField.get(mSearchDialog));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The ActionBarSherlock 3.x accessor; hands on to the platform's action bar. */
    public android.support.v4.app.ActionBar getSupportActionBar() {
        // Builds the action bar wrapper from this activity on every call through ActionBar.of.
        return android.support.v4.app.ActionBar.of(this);
    }
}
