/*
 * Merges the caller's alert with the alert stored in settings and passes the result to
 * AlertSenderThread. Unless the merged type is zero, it then opens an alert dialog activity in the
 * primary package, handing over the alert JSON, the enter_etp flag and an optional forwarded
 * intent.
 */
package ixrotix.util;

import android.content.Context;
import android.content.Intent;

import ixrotix.ServiceNames;
import ixrotix.alert.WarnAlertState;
import ixrotix.data.SettingsStore;

public class AlertDialogUtil {

    public static boolean showAlertDialog(Context context, WarnAlertState alert, boolean enterEtp, Intent intent) {
        EtpLog.info("AlertDialogUtil", "showWarning, enterEtp="+enterEtp);

        String warnAlertJson = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.local.etpalert", "{}");
        WarnAlertState pendingAlert = WarnAlertState.fromJson(warnAlertJson);
        EtpLog.info("AlertDialogUtil", "alert: "+alert.toJson());
        EtpLog.info("AlertDialogUtil", "pendingAlert: "+pendingAlert.toJson());
        // Deny masks and type bits are combined with OR, so bits from the stored alert are kept:
        // stored type 2 and passed type 1 give 3.
        alert.setDenied(alert.getDenyMask() | pendingAlert.getDenyMask(), true);
        alert.setType(pendingAlert.getType() | alert.getType());

        EtpLog.info("AlertDialogUtil", "saving warning message: "+alert.toJson());
        new AlertSenderThread(context, alert).start();

        // A zero type after merging means neither alert had a type bit. The alert was still passed
        // to the sender thread, but no dialog opens and false is returned.
        if (alert.getType() == 0) {
            EtpLog.info("AlertDialogUtil", "don't show dummy alert");
            return false;
        }

        Intent p = new Intent(Intent.ACTION_VIEW);
        p.putExtra("alert", alert.toJson());
        p.putExtra("enter_etp", enterEtp);
        if (intent != null) p.putExtra("extraIntent", intent);

        p.setClassName(ServiceNames.primaryName, "com.ixrotix.app.launcher.AlertDialogActivity");
        // FLAG_ACTIVITY_NEW_TASK lets this launch work from a non-activity context such as a
        // service.
        p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(p);
        return true;
    }
}
