/*
 * On every call, compares this package's versionCode with the one saved under LauncherVersion in
 * the ota_settings secure preferences. When the installed code is higher, it saves the new code,
 * asks the agent service to upload status and then to restore policies from the server, and
 * finally calls onUpdateCompleted. Example: saved 41, installed 42 means both service calls run
 * and 42 is saved; the next call finds 42 equal and does nothing. With no saved value the default
 * 0 makes any positive code count as an update. If the package lookup fails, versionCode stays 0,
 * which is never above the default, so nothing runs.
 */
package com.ixrotix.app.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.EtpLog;

public class OnUpdateHelper {
  public static void checkVersionUpdate(Context context) {
    SharedPreferences preferences = new SecureSharedPreferences(context, "ota_settings", 0);

    //컨택스트가 나타내는 패키지의 코드버전을 얻음
    PackageManager pm = context.getPackageManager();
    int versionCode = 0;
    try {
      versionCode = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    //얻어낸 코드버전이 저장된 코드버전보다 크면(업그레이드)
    if (versionCode > preferences.getInt("LauncherVersion", 0)) {
      // Saved before the service calls, so repeated calls for the same version code skip them even
      // if the steps after this one fail.
      preferences.edit().putInt("LauncherVersion", versionCode).commit();

      //서버에 상태 업로드, 정책 복원
      uploadStatus(context);
      restorePoliciesFromServer(context);

      onUpdateCompleted(context);
    }
  }

  static void onUpdateCompleted(Context context) {
  }

  private static void uploadStatus(Context context) {
    EtpLog.debug("OnUpdate", "version code changed, so uploadStatus");
    // Both requests name the agent service explicitly by package and class; each is an independent
    // startService call.
    Intent intent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
    intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAgentService"));
    context.startService(intent);
  }

  private static void restorePoliciesFromServer(Context context) {
    EtpLog.debug("OnUpdate", "version code changed, so restorePoliciesFromServer");
    Intent intent = new Intent("com.ixrotix.service.RESTORE_POLICY_FROM_SERVER_ACTION");
    intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAgentService"));
    context.startService(intent);
  }
}
