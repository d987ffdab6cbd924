package ixrotix.util;

import android.content.Context;
import android.content.Intent;

import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;

/**
 * Starts com.ixrotix.app.core.LauncherLoader, which picks the ETP launcher or the user's default
 * launcher from the extras set here (gotoEtpLauncher, gotoDefaultLauncher, SwitchLauncher,
 * extraIntent, com.ixrotix.mdm.is_coming_from_mdm).
 */
public class LauncherIntents {
    static final String LAUNCHER_LOADER = "com.ixrotix.app.core.LauncherLoader";

    private static Intent loaderIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(ServiceNames.primaryName, LAUNCHER_LOADER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            EtpLog.warnWithThrowable("LauncherIntents", "cannot start " + intent, e);
        }
    }

    public static void startEtpLauncher(Context context) {
        startEtpLauncher(context, false);
    }

    public static void startEtpLauncher(Context context, boolean comingFromMdm) {
        Intent intent = loaderIntent(context);
        intent.putExtra("gotoEtpLauncher", true);
        intent.putExtra("com.ixrotix.mdm.is_coming_from_mdm", comingFromMdm);
        start(context, intent);
    }

    public static void startDefaultLauncher(Context context) {
        Intent intent = loaderIntent(context);
        intent.putExtra("gotoDefaultLauncher", true);
        start(context, intent);
    }

    /** The loader routes extraIntent through the ETP launcher (and the screen lock first). */
    public static void startLauncherWithIntent(Context context, Intent extraIntent) {
        Intent intent = loaderIntent(context);
        intent.putExtra("extraIntent", extraIntent);
        start(context, intent);
    }

    public static void switchLauncher(Context context) {
        startSwitchLauncher(context, false);
    }

    public static void startSwitchLauncher(Context context, boolean comingFromMdm) {
        Intent intent = loaderIntent(context);
        intent.putExtra("SwitchLauncher", true);
        intent.putExtra("com.ixrotix.mdm.is_coming_from_mdm", comingFromMdm);
        start(context, intent);
    }

    /** The "animation_enabled" setting of the core preferences (AppPreferences), on by default. */
    public static boolean isAnimationEnabled(Context context) {
        return new SecureSharedPreferences(context, "core", 0).getBoolean("animation_enabled", true);
    }
}
