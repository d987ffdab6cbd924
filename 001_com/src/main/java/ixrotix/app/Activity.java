/*
 * Base activity whose lifecycle hooks enforce ETP mode. Each resume outside ETP mode sends the
 * user to the default launcher through the static onETPActivityResume, which the sibling base
 * activities also call. Each pause in ETP mode empties the clipboard unless the stored clipboard
 * policy is "none". Starting a search also runs a reflective lookup of the search dialog's app
 * icon view, and any failure there is only printed.
 */
package ixrotix.app;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.ImageView;

import ixrotix.data.PolicyStore;
import ixrotix.util.ClipboardHelper;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.LauncherIntents;

import java.lang.reflect.Field;

/**
 * Base Activity for ETP apps. Starts the default launcher when resumed outside ETP mode and
 * clears the clipboard on pause according to the clipboard policy.
 */

public class Activity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this activity outside ETP mode redirects to the
        // launcher each time.
        onETPActivityResume(this);
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
        themeSearchIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(EtpCoreUtil.isEtpMode(this)) {

            // Clear the clipboard unless the clipboard policy is "none".

            String clipboardPermission = PolicyStore.getPolicyWithDefault(this, "com.ixrotix.app.launcher.policy.clipboard_policy", "both");
            // With no stored policy the default "both" applies, so only an explicit "none" keeps
            // the clipboard content; any other value replaces it with an empty string.
            if (!clipboardPermission.equals("none")) {
                ClipboardHelper.setClipboardText((ClipboardManager) getSystemService(CLIPBOARD_SERVICE), "");
            }
        }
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

            // Bundle.getInt returns 0 for a missing key, so the early return happens only when
            // neither kind of search meta-data is declared; a null meta-data bundle throws here
            // and lands in the catch block.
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
            // Both fields are private platform members, hence setAccessible; a missing class or
            // field throws and is printed by the catch block.
            mSearchDialogField.setAccessible(true);
            Object mSearchDialog = mSearchDialogField.get(searchManager);
            Field mAppIconField = Class.forName("android.app.SearchDialog").getDeclaredField("mAppIcon");
            mAppIconField.setAccessible(true);
            ImageView mAppIcon = ((ImageView) mAppIconField.get(mSearchDialog));

        } catch (Exception ex) {
            // Every failure is swallowed, including a missing searchable activity, so this lookup
            // never stops the search from starting.
            ex.printStackTrace();
        }
    }

    /**
     * Static and taking a plain Context so the fragment, list and preference base activities share
     * one resume rule.
     */
    public static void onETPActivityResume(final Context activity) {
        if (!EtpCoreUtil.isEtpMode(activity)) {
            LauncherIntents.startDefaultLauncher(activity);
        }
    }
}
