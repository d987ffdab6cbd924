package ixrotix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Run at each process start: reads this app's signing certificate once for EtpPermission's checks. */
public class EtpPermissionSetup {
    public static void initPermissions(Context context) {
        try {
            EtpPermission.ownSignature = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (Exception e) {
            EtpLog.warnWithThrowable("EtpPermissionSetup", "own signature unreadable", e);
        }
    }

    public static void init(Context context) {
        initPermissions(context);
    }
}
