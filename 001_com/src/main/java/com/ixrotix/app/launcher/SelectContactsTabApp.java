package com.ixrotix.app.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.ixrotix.app.core.BoolIds;
import com.ixrotix.app.settings.IconPreferenceScreen;

import ixrotix.data.ContactsScope;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.util.List;

/**
 * Picks the app that a tab of the phone screen (DivideDialtactsActivity) opens. Started for result
 * with the int extra "type", the tab index (the ContactsScope ordinal); it lists the activities
 * that answer that tab's intent, stores the pick in the settings store and returns the same type.
 */
public class SelectContactsTabApp extends PreferenceActivity {

  /** The intents that the tabs host, in tab order. */
  private static final String[] TAB_ACTIONS = {
      "com.android.phone.action.TOUCH_DIALER",
      "com.android.phone.action.RECENT_CALLS",
      "etp.com.android.contacts.action.LIST_DEFAULT",
      "etp.com.android.contacts.action.LIST_STREQUENT"};

  private int type;

  /** The settings key that holds the flattened component chosen for a tab. */
  public static String settingsKey(ContactsScope scope) {
    return "com.ixrotix.app.contacts.default_" + scope.name();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    type = getIntent().getIntExtra("type", -1);
    if (type < 0 || type >= TAB_ACTIONS.length) {
      finish();
      return;
    }

    PackageManager pm = getPackageManager();
    addPreferencesFromResource(BoolIds.secondBool);
    PreferenceScreen root = getPreferenceScreen();

    List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(TAB_ACTIONS[type]), 0);
    for (ResolveInfo app : apps) {
      IconPreferenceScreen newPref = new IconPreferenceScreen(this);
      newPref.setTitle(app.loadLabel(pm).toString());
      newPref.packageName = new ComponentName(app.activityInfo.packageName,
                                              app.activityInfo.name).flattenToString();
      newPref.icon = app.loadIcon(pm);
      root.addPreference(newPref);
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    String component = ((IconPreferenceScreen) preference).packageName;
    SettingsStore.put(this, SettingsScope.PHONE, settingsKey(ContactsScope.values()[type]), component);

    // send result back
    Intent result = new Intent();
    result.putExtra("type", type);
    setResult(RESULT_OK, result);
    finish();
    return true;
  }
}
