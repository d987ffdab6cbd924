/*
 * Lists every launcher activity with a checkbox and stores the checked set as a pipe-delimited
 * pattern under the launcher appslist setting. onCreate shows a non-cancelable progress dialog and
 * starts LoadAppsThread, which calls loadApps and then dismisses it. loadApps fills three parallel
 * lists indexed by each preference's index field. onPreferenceTreeClick flips an entry, rebuilds
 * and saves the pattern from those lists, and broadcasts a package added or removed action. The
 * instanceSaved flag, set after state is saved and cleared on resume or restore, makes list clicks
 * and Back do nothing in that window.
 */
package com.ixrotix.app.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.ixrotix.app.launcher.PreferenceResIds;
import com.ixrotix.app.launcher.StringIds;

import ixrotix.app.PreferenceActivity;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity to show the app list for managing the visibility of apps.
 */
public class AppsListPrefActivity extends PreferenceActivity {
    /**
     * checkedList, preferenceList and packageNameList stay parallel: position i in each describes
     * the preference whose index is i.
     */
    private ArrayList checkedList;
    private ArrayList preferenceList;
    private ArrayList packageNameList;
    private final String TAG = "AppList";
    private Context context;
    /**
     * True from onSaveInstanceState until the next onResume or onRestoreInstanceState.
     */
    private boolean instanceSaved = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	instanceSaved = false;
	this.context = getApplicationContext();
	addPreferencesFromResource(PreferenceResIds.APPS_LIST);
	// Not cancelable, so the screen stays blocked until LoadAppsThread dismisses the dialog after
	// loadApps returns.
	ProgressDialog progressDialog = new ProgressDialog(this);
	progressDialog.setTitle(StringIds.LOADING_TITLE);
	progressDialog.setMessage(getString(StringIds.LOADING_MESSAGE));
	progressDialog.setCancelable(false);
	progressDialog.show();
	Thread loadAppsThread = new LoadAppsThread(this, progressDialog);
	loadAppsThread.start();
    }

    /**
     * Load the list of apps which can be used in the launcher.
     */
    final void loadApps() {
	PackageManager manager = context.getPackageManager();

	checkedList = new ArrayList();
	preferenceList = new ArrayList();
	packageNameList = new ArrayList();

	// Saved apps are read back as a regex: "|(com.a)|(com.b)|" is an alternation of "", com.a,
	// com.b and "", so String.matches is true for com.a or com.b. With nothing saved, the default
	// pattern holds only the settings component's package.
	String savedAppsList = SettingsStore.getString(this,
		"com.ixrotix.app.etpsettings.launcher.appslist", "|"
			+ Utils.getSettingsComponent(this).getPackageName()
			+ "|");
	// The default "|" matches only the empty string, so with no list from the service no package
	// counts as whitelisted.
	String systemWhiteList = SettingsStore.getString(this,
		"com.ixrotix.app.etpsettings.launcher.whitelistfromservice", "|");
	// Enterprise apps come from the enterprise_apps policy, defaulting to an empty JSON array, and
	// are turned into one pipe-joined pattern.
	String enterpriseApps = StringUtil.joinWithPipes(StringUtil
		.getPackageNames(PolicyStore.getPolicyWithDefault(this,
			"com.ixrotix.app.launcher.policy.enterprise_apps", "[]")));

	EtpLog.info(TAG, "systemWhiteList: " + systemWhiteList);

	PreferenceScreen preferenceScreen = getPreferenceScreen();
	List appsList = queryLauncherActivities();

	for (int i = 0, size = appsList.size(); i < size; i++) {
	    IconCheckBoxPreferenceScreen appsPref = new IconCheckBoxPreferenceScreen(
		    context);
	    appsPref.setTitle(((ResolveInfo) appsList.get(i)).loadLabel(manager).toString());
	    appsPref.packageName = ((ResolveInfo) appsList.get(i)).activityInfo.packageName;
	    appsPref.index = i;
	    appsPref.icon = ((ResolveInfo) appsList.get(i)).loadIcon(manager);
	    // Whole-string regex match; the dots in package names match any character.
	    boolean isSystemApp = appsPref.packageName.matches(systemWhiteList);
	    boolean isEnterpriseApp = appsPref.packageName
		    .matches(enterpriseApps);
	    // A box starts checked if the user saved it or if the service or enterprise policy lists
	    // it.
	    boolean settingEnabled = appsPref.packageName
		    .matches(savedAppsList)
		    || isSystemApp
		    || isEnterpriseApp;

	    // Apps whitelisted by the service or enterprise policy are always checked and cannot be toggled.
	    if (isSystemApp || isEnterpriseApp) {
		EtpLog.info(TAG, "setEnabled: " + appsPref.packageName);
		appsPref.setEnabled(false);
	    }

	    // Seeds both the preference and the parallel checkedList so onPreferenceTreeClick flips
	    // from the same state that is displayed.
	    appsPref.setChecked(settingEnabled);
	    checkedList.add(settingEnabled);
	    packageNameList.add(appsPref.packageName);
	    preferenceList.add(appsPref);
	    preferenceScreen.addPreference(appsPref);
	}
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	    Preference preference) {
	String targetPackageName = ((IconCheckBoxPreferenceScreen) preference).packageName;
	int targetIndex = ((IconCheckBoxPreferenceScreen) preference).index;
	// The new state comes from the clicked entry's slot in checkedList, not from the checkbox
	// view.
	boolean nextCheckedState = !(Boolean) checkedList.get(targetIndex);

	// A package with several launcher activities has several rows; every row with that package
	// name is set to the same state so they stay in step.
	for (int i = 0, size = checkedList.size(); i < size; i++) {
	    if (((String) packageNameList.get(i)).equals(targetPackageName)) {
		checkedList.set(i, nextCheckedState);
		((IconCheckBoxPreferenceScreen) preferenceList.get(i))
			.setCheckedAndNotify(nextCheckedState);
	    }
	}

	boolean needAdd;
	String systemWhiteList = SettingsStore.getString(this,
		"com.ixrotix.app.etpsettings.launcher.whitelistfromservice", "|");
	// Rebuilt from scratch on each click, so the saved value always mirrors checkedList.
	String savedAppsList = "|";
	for (int i = 0, size = checkedList.size(); i < size; i++) {
	    if ((Boolean) checkedList.get(i)) {

		needAdd = true;

		// Skips packages already in the growing pattern. For two checked rows of com.a, the first
		// appends "(com.a)|" and the second then matches and is not added again.
		if (!((String) packageNameList.get(i)).matches(savedAppsList)) {
		    // Service-whitelisted packages are left out of the saved list, since loadApps
		    // re-checks them from the whitelist anyway; an empty or "|" whitelist excludes
		    // nothing.
		    if (systemWhiteList != null
			    && !systemWhiteList.equals("")
			    && !systemWhiteList.equals("|")
			    && ((String) packageNameList.get(i))
				    .matches(systemWhiteList)) {
			needAdd = false;
			EtpLog.info(TAG, "needAdd == false: "
				+ packageNameList);
		    }

		    if (needAdd)
			savedAppsList += "("
				+ (String) packageNameList.get(i) + ")|";
		}
	    }
	}

	// Save the settings.
	SettingsStore.put(this.context, SettingsScope.DEFAULT,
		"com.ixrotix.app.etpsettings.launcher.appslist", savedAppsList);

	// Broadcast the changes.
	if (nextCheckedState) {
	    // Receivers get only the clicked package name, not the whole list.
	    broadcastPackageAdded(targetPackageName);
	} else {
	    broadcastPackageRemoved(targetPackageName);
	}

	return true;
    }

    public void broadcastPackageAdded(String packageName) {
	Intent intent = new Intent("etp.android.intent.action.PACKAGE_ADDED");
	intent.putExtra("package_name", packageName);
	sendBroadcast(intent);
    }

    public void broadcastPackageRemoved(String packageName) {
	Intent intent = new Intent("etp.android.intent.action.PACKAGE_REMOVED");
	intent.putExtra("package_name", packageName);
	sendBroadcast(intent);
    }

    /**
     * Queries MAIN/LAUNCHER activities and sorts them by display label, so indexes assigned in
     * loadApps follow the alphabetical order shown.
     */
    private List queryLauncherActivities() {
	Intent intent = new Intent(Intent.ACTION_MAIN, null);
	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	final PackageManager packageManager = context.getPackageManager();
	List appsList = packageManager.queryIntentActivities(intent, 0);
	Collections.sort(appsList, new ResolveInfo.DisplayNameComparator(
		packageManager));
	return appsList;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
	super.onRestoreInstanceState(state);
	// Restored state means the activity is usable again, so clicks are re-enabled.
	this.instanceSaved = false;
    }

    @Override
    protected void onResume() {
	super.onResume();
	this.instanceSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	this.instanceSaved = true;
	EtpLog.verbose("EtpLauncher AppsList", "onSaveInstanceState");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	EtpLog.verbose("EtpLauncher AppsList", "isAlreadySavedInstance = "
		+ instanceSaved);
	// Clicks arriving after state was saved are dropped instead of being passed on.
	if (!this.instanceSaved) {
	    super.onListItemClick(l, v, position, id);
	}
    }

    @Override
    public void onBackPressed() {
	// Back is ignored in the same window where list clicks are.
	if (!this.instanceSaved) {
	    super.onBackPressed();
	}
    }
}
