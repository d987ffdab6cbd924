/*
 * Builds a feedback email. sendFeedbackEmail fills an ACTION_SEND intent with the address and
 * subject from string resources and a body from buildDebugInfo, then starts it. The body is a
 * separator line followed by app version, device build fields and telephony details, one per line.
 */
package ixrotix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixrotix.app.launcher.StringIds;

public class FeedbackMailUtil {
    public static void sendFeedbackEmail(Context context) {
        // startActivity is called directly, so a missing handler for message/rfc822 surfaces as
        // the platform's exception to the caller.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getString(StringIds.feedbackAddress)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(StringIds.feedbackSubject));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDebugInfo(context));
        emailIntent.setType("message/rfc822");
        context.startActivity(emailIntent);
    }

    /**
     * The text starts with two blank lines, so it sits below anything the user types above it. The
     * version line joins versionName and versionCode with a slash. It reads "Version: unknown"
     * when the package lookup fails.
     */
    public static String buildDebugInfo(Context context) {
        StringBuffer debugInfo = new StringBuffer();
        debugInfo.append("\n\nauto-generated debug information after this line");
        debugInfo.append("\n--------------------");

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            debugInfo.append("\nVersion: " + pi.versionName + "/" + pi.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            debugInfo.append("\nVersion: unknown");
        }

        // Build fields are static, so this part needs no context.
        debugInfo.append("\nDevice: " + Build.DEVICE)
            .append("\nManufacture: " + Build.MANUFACTURER)
            .append("\nModel: " + Build.MODEL)
            .append("\nSDK INT: " + Build.VERSION.SDK_INT)
            .append("\nRelease: " + Build.VERSION.RELEASE)
            .append("\nBuild: " + Build.DISPLAY);
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                                                Context.TELEPHONY_SERVICE);
        // Network type and phone type are appended as the raw integer constants returned by
        // TelephonyManager. Country shows the SIM ISO code, then the network ISO code.
        debugInfo.append("\nOperator: " + telephonyManager.getNetworkOperatorName())
            .append("\nNetwork Type: " + telephonyManager.getNetworkType())
            .append("\nPhone Type: " + telephonyManager.getPhoneType())
            .append("\nCountry: " + telephonyManager.getSimCountryIso() + "/" +
                    telephonyManager.getNetworkCountryIso());
        return debugInfo.toString();
    }
}
