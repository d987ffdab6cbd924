/*
 * Static checks that showPopup combines to decide whether to launch a popup. They look at the top
 * activity of the most recent running task and at the telephony call state.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixrotix.app.messenger.ui.ComposeMessageActivity;

import ixrotix.util.EtpLog;

public class PopupUtils {
   private static String TAG = "PopupUtils";
   private static String setupPackagePrefix = "com.ixrotix.service.ui.setup";
   
   /**
    * Reads only the first running task. Returns true when its top activity is exactly the compose
    * screen class.
    */
   public static boolean isConversationListShown(Context context) {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
      if (cn.getClassName().equals(ComposeMessageActivity.class.getName())) {
         EtpLog.info(TAG, "ConversationList is launched! No popup");
         return true;
      } else {
         return false;
      }
   }
   /**
    * A prefix match, so any class under the setup package, at any depth, counts as activating.
    */
   public static boolean isActivating(Context context) {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
      if (cn.getClassName().startsWith(setupPackagePrefix)) {
         EtpLog.info(TAG, "Activating! No popup");
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * Returns true only when the call state equals CALL_STATE_IDLE, and false while a call is
    * ringing or off-hook.
    */
   public static boolean isCallActive(Context context) {
      TelephonyManager tManager = (TelephonyManager) 
                                  context.getSystemService(Context.TELEPHONY_SERVICE);
      int state = tManager.getCallState();
      return state == TelephonyManager.CALL_STATE_IDLE;
   }
}
