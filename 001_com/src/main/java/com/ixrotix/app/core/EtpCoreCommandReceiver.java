/*
 * Handles command broadcasts that carry a "command" and a "value" string extra, and sends each
 * recognised command to a helper that changes device or app state. Screen-timeout commands read
 * the settings and policy stores, save the result, and then write it to the system screen-off
 * timeout. Lock, password-reset and wipe commands go through DevicePolicyManager, while app
 * install and removal go through EtpAppsManager. Wi-Fi and proxy helpers turn JSON into platform
 * configuration objects. A JSONException in any payload is printed as a stack trace and the
 * command is dropped.
 */
package com.ixrotix.app.core;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixrotix.android.os.ProxyConfiguration;
import com.ixrotix.android.os.ProxyMode;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.AppProvisionActivity;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.status.DeviceStatus;

import ixrotix.ServiceNames;
import ixrotix.alert.CoreCommands;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtpCoreCommandReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // Both extras must be non-null. A broadcast that lacks either one is ignored, even for
    // commands such as lock-now that never read the value.
    String command = intent.getStringExtra("command");
    String value = intent.getStringExtra("value");

    if (command != null && value != null) {
      if (command.equals(CoreCommands.cmdEnableDoubleTap)) {
        enableDoubleTapSetting(context, value);
      }
      else if (command.equals(CoreCommands.cmdTimeoutShowScreenlock)) {
        enableTimeoutShowScreenlockSetting(context, value);
      }
      else if (command.equals(CoreCommands.cmdLockNow)) {
        lockDeviceNow(context);
      }
      else {
        // Password reset and personal wipe are acted on only when the app holds device-admin
        // rights.
        if (command.equals(CoreCommands.cmdResetPersonalPassword)
                     && DeviceStatus.isDeviceAdmin(context)) {
          resetPasswordAndLock(context, value);
        }
        if (command.equals(CoreCommands.cmdWipePersonalInfo)
                     && DeviceStatus.isDeviceAdmin(context)) {
          wipePersonalInfoNow(context);
        }
        else if (command.equals(CoreCommands.cmdUninstallEtp)) {
          uninstallIxrotix(context);
        }
        else if (command.equals(CoreCommands.cmdRemoteInstallApk)) {
          EtpLog.info("EtpCoreCommandReceiver", "EtpCoreCommand.REMOTE_INSTALL_APK");
          // The value here is a JSON object, parsed by remoteInstallApk.
          remoteInstallApk(context, value);
        }
        else if (command.equals(CoreCommands.cmdRemoteUninstallApk)) {
          PackageManager pm = context.getPackageManager();
          PackageInfo info;
          boolean installed = false;
          // The package is looked up first so that uninstall is requested only for an installed
          // package. A missing package is only logged.
          try {
            info = context.getPackageManager().getPackageInfo(value, PackageManager.GET_META_DATA);
            installed = true;
          } catch (PackageManager.NameNotFoundException e) {
            EtpLog.info("EtpCoreCommandReceiver", "NameNotFoundException");
            e.printStackTrace();
          }
          if (installed) {
            // A local settings flag is raised before the uninstall request is made.
            SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.need_check_uninstall_enterprise_app", true);
            EtpAppsManager.uninstallApp(context, value, null);
          }
        }
        else if (command.equals(CoreCommands.cmdWipeEtp)) {
          EtpLog.info("EtpCoreCommandReceiver", "Wipe ETP - " + value); 

          // Passed as false so launcher settings are not restored. The command value is the wipe
          // reason, which is logged and passed on.
          boolean shouldRestoreLauncherSettings = false;
          EtpCoreUtil.wipeDeviceWithReason(context,
                                           shouldRestoreLauncherSettings,
                                           value,
                                           60 );
        }
        else if (command.equals(CoreCommands.cmdNewEnterpriseApps)) {
          EtpLog.info("EtpCoreCommandReceiver", "NEW_ENTERPRISE_APPS");
          // The value is a package-name list string, split by StringUtil inside
          // installNewEnterpriseApps.
          installNewEnterpriseApps(context, value);
        }
        else if (command.equals(CoreCommands.cmdWifiConfiguration)) {
          EtpLog.info("EtpCoreCommandReceiver", "WIFI_CONFIGURATION");
          setWifiConfiguration(context, value);
        }
        else if (command.equals(CoreCommands.cmdUpdateScreenTimeout)) {
          applyScreenTimeoutPolicy(context, value);
        }
      }
    }
  }

  /**
   * Does nothing until the app is activated. In ETP mode the policy timeout is applied. Otherwise
   * the stored personal timeout is restored, and the passed value plays no part.
   */
  private void applyScreenTimeoutPolicy(Context context, String policyTimeout) {
    AppPreferences settings = new AppPreferences(context);
    if(settings.isActivated()) {
      if( EtpCoreUtil.isEtpMode(context) ) { // ETP-mode
        updateScreenTimeout(context, policyTimeout);
      } else { // personal-mode
        updatePersonalScreenTimeout(context);
      }
    }
  }

  /**
   * Builds the screen-off timeout in milliseconds from the stored launcher screen timeout and the
   * policy maximum, stores it, then writes it to system settings when it differs. An empty
   * argument falls back to the maximum_time_to_lock policy. If that is also null, the stored value
   * is pushed unchanged. Non-numeric strings throw NumberFormatException, which is not caught
   * here.
   */
  public static void updateScreenTimeout(Context context, String policyTimeout){
    // With nothing stored, the current timeout defaults to 60 * 1000 = 60000 ms.
    int currentTimeout = Integer.parseInt(SettingsStore.getString(context, 
        "com.ixrotix.app.etpsettings.launcher.screentimeout", String.valueOf(60 * 1000)));

    // local policy timeout
    if (TextUtils.isEmpty(policyTimeout)) {
      // Reached only when the command carried no timeout of its own.
      policyTimeout = PolicyStore.getPolicy(context,
          "com.ixrotix.app.launcher.policy.maximum_time_to_lock");

    }

    if (policyTimeout != null) {
      int newTimeout = Integer.parseInt(policyTimeout);

      // A policy of zero or below sets no cap: nothing is stored, and the existing current timeout
      // is still compared with the system value below.
      if (newTimeout > 0) {
        // Reset Ixrotix Launcher Timeout if it is above policy timeout.
        String launcherTimeout = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.launchertimeout", null);
        // The launcher timeout is lowered to the policy only when it is larger. For example, a
        // stored 600000 with policy 300000 becomes 300000, while 120000 is left alone.
        if (launcherTimeout != null) {
          int iLauncherTimeout = Integer.parseInt(SettingsStore.getString(context,
              "com.ixrotix.app.etpsettings.launcher.launchertimeout", null));
          if (iLauncherTimeout > newTimeout) {
            EtpLog.info("EtpCoreCommandReceiver", "updateLauncherTimeout ETP from " + iLauncherTimeout + " to " + newTimeout );
            SettingsStore.put(context,
                SettingsScope.ETP,
                "com.ixrotix.app.etpsettings.launcher.launchertimeout",
                newTimeout);
          }
        }
        // keep the current timeout if it is within the policy, but never below 15 seconds
        if (currentTimeout != 0) {
          // With policy 300000: a current 10000 becomes 15000, a current 120000 stays 120000, and
          // a current 600000 becomes 300000. A current value under 15000 gives 15000 whatever the
          // policy. A current value of 0 skips both checks and takes the policy.
          if (currentTimeout < 15 * 1000) {
            newTimeout = 15 * 1000;
          } else if (currentTimeout <= newTimeout) {
            newTimeout = currentTimeout;
          }
        }

        // store the new timeout in launcher settings
        SettingsStore.put(context,
            SettingsScope.ETP,
            "com.ixrotix.app.etpsettings.launcher.screentimeout",
            newTimeout);
        // From here currentTimeout holds the applied value, which is compared with the system
        // setting below.
        currentTimeout = newTimeout;
      }
    }

    // update screen timeout if necessary
    int ret = Settings.System.getInt(context.getContentResolver(),
        Settings.System.SCREEN_OFF_TIMEOUT, Integer.MIN_VALUE);
    if (ret != currentTimeout) {
      EtpLog.info("EtpCoreCommandReceiver", "updateScreenTimeout ETP: " + currentTimeout);
      // The service's shared counter is incremented each time this method is about to change the
      // system setting.
      EtpCoreService.startIdCounter.incrementAndGet();

      // A stored timeout of 0 is written to the system as -1.
      Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT,
          currentTimeout == 0 ? -1 : currentTimeout);
    }
  }

  /**
   * Writes the stored personal timeout only when it is positive and differs from the system value.
   * A zero or negative value leaves the system setting untouched.
   */
  public static void updatePersonalScreenTimeout(Context context){
    AppPreferences settings = new AppPreferences(context);
    int personalTimeout =  settings.getPersonalScreenTimeout();
    if( personalTimeout > 0){
      int ret = Settings.System.getInt(context.getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT, Integer.MIN_VALUE);
      if( ret != personalTimeout ){
        EtpLog.info("EtpCoreCommandReceiver", "updateScreenTimeout personal: " + personalTimeout);
        EtpCoreService.startIdCounter.incrementAndGet();
        Settings.System.putInt(context.getContentResolver(),
            Settings.System.SCREEN_OFF_TIMEOUT, personalTimeout);
      }
    }
  }

  private void enableDoubleTapSetting(Context context, String enableDoubleTap){
    AppPreferences settings = new AppPreferences(context);
    // Only "true", in any letter case, gives true. Any other string, including an empty one, gives
    // false.
    boolean enable = Boolean.valueOf(enableDoubleTap).booleanValue(); // convert to boolean
    settings.setEnableDoubleTap( enable );
  }

  private void enableTimeoutShowScreenlockSetting(Context context, String enableTimeout){
    AppPreferences settings = new AppPreferences(context);
    // The raw string is stored as given, without parsing.
    settings.setEnableTimeoutShowScreenlock(enableTimeout);
  }

  private void lockDeviceNow( Context context ){
    // Without admin rights the lock request is silently skipped.
    if( DeviceStatus.isDeviceAdmin(context) ) { 
      // Only Device Admin can lock the device
      DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      dpm.lockNow();
    }
  }

  private void resetPasswordAndLock( Context context, String newPassword ){
    DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    // Flags 0 asks for no extra reset behaviour. The device is locked straight after the new
    // password is set.
    dpm.resetPassword(newPassword, 0);
    dpm.lockNow();
  }

  private void wipePersonalInfoNow( Context context ){
    DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    // Erases the device's user data with no extra wipe flags.
    dpm.wipeData(0);
  }

  /**
   * Starts the uninstall-apps activity of the primary package, then clears the service's cached
   * state and the stored preferences.
   */
  private void uninstallIxrotix(Context context){
    Intent i = new Intent();
    i.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAppsManager$UninstallAppsActivity"));
    // A new-task flag is required because the activity is started from a receiver context, not
    // from an activity.
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
    
    EtpCoreService.clearCachedState(); 
    AppPreferences settings = new AppPreferences(context);
    // An empty wipe reason stops EtpSplash from showing its wipe dialog on the next start.
    settings.setWipeReason("");
    settings.reset();
  }

  /**
   * Expects package_name, checksum, file_name and storage_path. A missing key throws JSONException
   * and nothing is installed.
   */
  private  void remoteInstallApk(Context context, String jsonString) {
    try {
      JSONObject jsonRoot = new JSONObject(jsonString);
      String packageName = jsonRoot.getString("package_name");
      String checksum = jsonRoot.getString("checksum");
      String fileName = jsonRoot.getString("file_name");
      // For example, storage_path "/sdcard/dl" with file_name "a.apk" gives "/sdcard/dl/a.apk".
      String absolutePathFileName = jsonRoot.getString("storage_path") + "/" + fileName;
      // Installs only when the computed SHA-256 string equals the given checksum exactly, case
      // included. A mismatch is skipped without logging.
      if (checksum.equals(AppProvisionActivity.computeSha256(absolutePathFileName)))
        EtpAppsManager.installApp(context, absolutePathFileName, packageName, null);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private static void setWifiConfiguration(Context context, String jsonString) {
    EtpLog.info("EtpCoreCommandReceiver", "start handleSetWifiSetting");

    try {
      WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);

      JSONArray jsonConfigurationArray = new JSONArray(jsonString);
      // Only the first array element is applied to the WifiConfiguration here. The full array is
      // still handed to the worker thread below.
      JSONObject jsonConfig = (JSONObject) (jsonConfigurationArray.get(0));
      // The platform stores ASCII SSIDs wrapped in double quotes, so "Office" becomes "\"Office\""
      // for both matching and saving.
      String ssid = "\"" + jsonConfig.getString("SSID") + "\"";

      // try to update configured network
      WifiConfiguration configuration = null;
      List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
      // A null list is treated as having no saved networks.
      if (configuredNetworks != null) {
        for (int i=0; i<configuredNetworks.size(); i++) {
          configuration = configuredNetworks.get(i);
          if ((configuration.SSID != null) && configuration.SSID.equals(ssid)) {
            EtpLog.info("EtpCoreCommandReceiver", "We should update configured network: " + configuration.SSID);
            break;
          }
          // Clearing the variable on each miss means it is non-null after the loop only when a
          // saved network matched.
          configuration = null;
        }
      }

      // remove old network if available
      if ( configuration != null ) {
        // A matching network is removed rather than edited, so attributes always start from a
        // fresh WifiConfiguration.
        wifiManager.removeNetwork(configuration.networkId);
        configuration = null;
      }

      // if nothing available, initialize new configuration
      if (configuration == null) {
        EtpLog.info("EtpCoreCommandReceiver", "We should add a new configured network");
        configuration = new WifiConfiguration();
      }

      // set attributes
      configuration.SSID = ssid;
      configuration.status = WifiConfiguration.Status.ENABLED;
      configuration.priority = 999999999; // set it as highest
      // These calls only add bits. Because the configuration is new, its sets start empty and end
      // up holding exactly the listed values.
      applyAllowedSet(configuration.allowedAuthAlgorithms, "allowedAuthAlgorithms", jsonConfig);
      applyAllowedSet(configuration.allowedProtocols, "allowedProtocols", jsonConfig);
      applyAllowedSet(configuration.allowedKeyManagement, "allowedKeyManagement", jsonConfig);
      applyAllowedSet(configuration.allowedPairwiseCiphers, "allowedPairwiseCiphers", jsonConfig);
      applyAllowedSet(configuration.allowedGroupCiphers, "allowedGroupCiphers", jsonConfig);
      applyAllowedSet(configuration.allowedAuthAlgorithms, "allowedAuthAlgorithms", jsonConfig);

      if (jsonConfig.has("preSharedKey")) {
        String preSharedKey = jsonConfig.getString("preSharedKey");
        if (preSharedKey.matches("[0-9A-Fa-f]{64}")) {  // if preSharedKey contains only 64 hex digits, don't need to quote it
          configuration.preSharedKey = preSharedKey;
        } else {
          // Any other value is a passphrase and is quoted, so secret123 becomes "\"secret123\"".
          configuration.preSharedKey = "\"" + preSharedKey + "\"";
        }
      }

      if (jsonConfig.has("wepKeys")) {
        String wepKey = jsonConfig.getString("wepKeys");
        int length = wepKey.length();
        // hex keys for WEP-40, WEP-104 and 256-bit WEP are used unquoted
        if ((length == 10 || length == 26 || length == 58) && wepKey.matches("[0-9A-Fa-f]*")) {
          // Only key slot 0 is ever filled.
          configuration.wepKeys[0] = wepKey;
        } else {
          // For example, a 5-character ASCII key such as abcde becomes "\"abcde\"".
          configuration.wepKeys[0] = "\"" + wepKey + "\"";
        }
      }

      // The network is added on a separate thread, so this method returns before that step
      // finishes.
      AddWifiConfigThread accountThreadTemp = new AddWifiConfigThread(wifiManager, configuration,
                                                                    jsonConfig, context,
                                                                    jsonConfigurationArray);
      accountThreadTemp.start();

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets each integer listed under the key as a bit index, so [1,2] sets bits 1 and 2. Bits
   * already set stay set, and an absent key leaves the BitSet as it is. A non-array value or a
   * non-integer item throws JSONException to the caller.
   */
  private static void applyAllowedSet(BitSet value, String key, JSONObject json) throws JSONException {
    if (json.has(key)) {
      JSONArray items = json.getJSONArray(key);
      for (int i=0, count=items.length(); i<count; i++)
        value.set(items.getInt(i));
    }
  }

  /**
   * Builds one ProxyConfiguration per JSON object and applies them together, only when the
   * enterprise proxy service is available. Every field read is required, so one missing field
   * makes the whole batch apply nothing. An unknown proxyScope name makes ProxyMode.valueOf throw
   * IllegalArgumentException, which is not caught here.
   */
  static void setProxyConfigurations(Context context, JSONArray proxyConfigurationArray) {
    if (EnterpriseProxy.isAvailable(context)) {
      try {
        int count = proxyConfigurationArray.length();
        ArrayList<ProxyConfiguration> proxyConfigs = new ArrayList<ProxyConfiguration>();

        for (int i = 0; i < count; i++) {
          JSONObject proxyConfigJSONObject = (JSONObject) proxyConfigurationArray.getJSONObject(i);
          ProxyMode proxyMode = ProxyMode.valueOf( proxyConfigJSONObject.getString( "proxyScope" ) );
          String ssid = proxyConfigJSONObject.getString( "SSID" );
          String host = proxyConfigJSONObject.getString( "proxyURL" );
          int port = proxyConfigJSONObject.getInt("proxyPort");
          JSONArray exclusionListArray = proxyConfigJSONObject.getJSONArray("urlExclusionList");
          StringBuilder builder = new StringBuilder();
          // Joins exclusions with commas, so ["a.com","b.com"] gives "a.com,b.com" and an empty
          // array gives "".
          for (int j = 0; j < exclusionListArray.length(); j++) {
            if (j != 0) builder.append(",");
            builder.append(exclusionListArray.getString(j));
          }
          String exclusionList = builder.toString();
          String username = proxyConfigJSONObject.getString("username");
          String password = proxyConfigJSONObject.getString("password");
          String realm = proxyConfigJSONObject.getString("realm");
          boolean allowBasicAuthentication = proxyConfigJSONObject.getBoolean("allowBasicAuthentication");

          ProxyConfiguration newProxyConfiguration =
                  new ProxyConfiguration(proxyMode, ssid, host, port, exclusionList,
                          username,password,realm, allowBasicAuthentication);

          proxyConfigs.add(newProxyConfiguration);
          // credentials are kept out of the log
          EtpLog.info("EtpCoreCommandReceiver", "newProxyConfiguration:" + proxyMode + " " + ssid + " " + host + ":" + port);
        }

        // Each loop pass adds exactly one entry, so count equals the list size.
        ProxyConfiguration[] array = new ProxyConfiguration[count];
        proxyConfigs.toArray(array);
        EnterpriseProxy.setProxyConfigurations(context,array);

      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else
      EtpLog.info("EtpCoreCommandReceiver", "no divide system service, cannot set proxy");
  }

  private void installNewEnterpriseApps(Context context, String appString) {
    // The parsed package names are passed to the enterprise proxy as its blocked-package list.
    // Nothing happens when that service is unavailable.
    String[] appNames = StringUtil.getPackageNames(appString);
    if (EnterpriseProxy.isAvailable(context)) {
      EnterpriseProxy.setBlockedPackages(context, appNames);
    }
  }

}
