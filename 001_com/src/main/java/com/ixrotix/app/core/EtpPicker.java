/*
 * Preference screen for choosing a default launcher or call-log app from candidates supplied by
 * DefaultAppHelper. The "type" extra picks the mode and the result extra key. The choice is saved
 * through DefaultAppHelper and returned as a flattened component name with RESULT_FIRST_USER. The
 * chosen app is also launched when the "run" extra is true. With exactly one candidate, and
 * "use_default" not set to false, that candidate is taken at once without asking the user.
 */
package com.ixrotix.app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import ixrotix.ServiceNames;
import ixrotix.util.DefaultAppHelper;
import ixrotix.util.EtpLog;
import com.ixrotix.app.settings.IconPreferenceScreen;

import java.util.List;

public class EtpPicker extends PreferenceActivity implements OnPreferenceChangeListener {
  public static final String defaultPackage = ServiceNames.primaryName;

  public static final String defaultPackageAlias = ServiceNames.primaryName;

  /**
   * Never null: a missing type becomes "", and in that case neither the launcher nor the call-log
   * branch runs.
   */
  private String pickerType; // "launcher" or "calllog"
  /**
   * Stays null unless the type is "launcher" or "calllog".
   */
  private String defaultPackageExtraKey;
  private boolean runAfterPick;
  
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent startIntent = getIntent();
    String type = startIntent.getStringExtra("type");
    if (type == null)type = "";
    pickerType = type;
    EtpLog.info("EtpPicker", "type: " + pickerType);

    if (pickerType.equals("launcher")) {
      defaultPackageExtraKey = "default_launcher_package_name";
    } else if (pickerType.equals("calllog")) {
      defaultPackageExtraKey = "default_calllog_package_name";
    }

    PackageManager pm = getPackageManager();
    addPreferencesFromResource(BoolIds.secondBool);
    PreferenceScreen root = this.getPreferenceScreen();

    List<ResolveInfo> otherPackageList = DefaultAppHelper.getOtherPackageList(this, pickerType);
    
    runAfterPick = getIntent().getBooleanExtra("run", false);
    
    final int len = otherPackageList.size();
    // with a single candidate, pick it without asking
    if (len == 1 && getIntent().getBooleanExtra("use_default", true)) {
      // The launch intent gets the HOME category or the call-list type below, so starting it opens
      // the chosen app in the same role.
      Intent newIntent = new Intent();
      ComponentName run = new ComponentName(otherPackageList.get(0).activityInfo.packageName,
                                                 otherPackageList.get(0).activityInfo.name);
      newIntent.setComponent( run );
      newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      if(pickerType.equals("launcher")){
    	newIntent.addCategory(Intent.CATEGORY_HOME);        
    	newIntent.setAction("android.intent.action.MAIN");    	
        DefaultAppHelper.saveLauncherDefault(this, run.flattenToString());
      }
      else if(pickerType.equals("calllog")){
    	newIntent.setType( "vnd.android.cursor.dir/calls" );
        newIntent.setAction("android.intent.action.VIEW");
        DefaultAppHelper.saveCalllogDefault(this, run.flattenToString());
      }
      
      // send result back
      Intent result = new Intent();
      result.putExtra(defaultPackageExtraKey, run.flattenToString());
      // Callers must test for RESULT_FIRST_USER, not RESULT_OK, to read the chosen component.
      setResult(RESULT_FIRST_USER, result);
      
      if (runAfterPick)
        startActivity(newIntent);

      // finish() does not return from onCreate, so the loop below still adds the single candidate
      // before the activity closes.
      finish();
    }
    
    // Each candidate becomes an IconPreferenceScreen whose packageName holds the flattened
    // "package/class" component, which the click handler reads back.
    for (int i = 0; i < len; i++) {
      IconPreferenceScreen newPref = new IconPreferenceScreen(this);
      newPref.setTitle(otherPackageList.get(i).loadLabel(pm).toString());
      newPref.packageName = new ComponentName(otherPackageList.get(i).activityInfo.packageName,
                                              otherPackageList.get(i).activityInfo.name).flattenToString();
      newPref.icon = otherPackageList.get(i).loadIcon(pm);
      root.addPreference(newPref);
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();

    // Only the call-log picker gets its own title, and it is set on every resume.
    if(pickerType.equals("calllog"))
      super.setTitle(getString(AppStrings.callLogPickerTitle));
  }

  /**
   * Turns the clicked entry's flattened name back into a component, then follows the same save,
   * result and optional-launch steps as the single-candidate path.
   */
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    Intent newIntent = new Intent();
    newIntent.setComponent(ComponentName.unflattenFromString(((IconPreferenceScreen)preference).packageName));
    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    if(pickerType.equals("launcher")){
      newIntent.setAction("android.intent.action.MAIN");
      newIntent.addCategory(Intent.CATEGORY_HOME);
      DefaultAppHelper.saveLauncherDefault(this, ((IconPreferenceScreen)preference).packageName);
    }
    else if(pickerType.equals("calllog")){
      newIntent.setType("vnd.android.cursor.dir/calls");
      newIntent.setAction(Intent.ACTION_VIEW);
      DefaultAppHelper.saveCalllogDefault(this, ((IconPreferenceScreen)preference).packageName);
    }

    // send result back
    Intent result = new Intent();
    result.putExtra(defaultPackageExtraKey, ((IconPreferenceScreen)preference).packageName);
    setResult(RESULT_FIRST_USER, result);

    if (runAfterPick)
      startActivity(newIntent);

    finish();
    return true;
  }
  
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    // Returning false rejects every change, so no preference value is stored.
    return false;
  }

  @Override
  public void onBackPressed() {
    // Closes without calling setResult, so the caller gets RESULT_CANCELED.
    finish();
  }
}
