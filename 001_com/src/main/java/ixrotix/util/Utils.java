package ixrotix.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ixrotix.service.config.ServiceSettings;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Various useful utility routines.
 */
public class Utils {
    /**
     * These are computed on the first call and reused for the life of the process, even if the
     * configuration changes later.
     */
    private static Boolean cachedTablet = null;
    private static Boolean cachedSpecialDevice = null;

    /**
     * Returns a new uri such that any password info (in the user info part of the authority)
     * will be replaced with "******"
     * @param uri the uri to check
     * @return a new uri such that any password info  will be replaced; the unchanged uri if
     *         it has no user info or password part; an empty string if the password is empty
     */
    public static String maskUriPassword(String uri) {
        // With no user info, userInfo is null and split throws. With no ':' the [1] index throws.
        // Both cases land in the catch and return the uri unchanged.
        try {
            URI turi = new URI(uri);
            String userInfo = turi.getUserInfo();

            // The limit of 2 keeps any further ':' inside the password.
            String[] userPass = userInfo.split(":", 2);

            String pass = userPass[1];
            if (!TextUtils.isEmpty(pass)) {
                return uri.replaceAll(Pattern.quote(":" + pass + "@"), ":******@");
            }
        } catch (Exception ignore) {
            // no user info or no password part: nothing to mask
            return uri;
        }
        // Reached only when the password is empty, as documented.
        return "";
    }

    /**
     * @return Whether the device supports SMS.
     */
    public static boolean isPolicyEnabled() {
        return DeviceCapabilities.isSmsCapable();
    }

    /**
     * @return Whether the device supports voice calls.
     */
    public static boolean isFeatureAvailable() {
        return DeviceCapabilities.isVoiceCapable();
    }

    /**
     * Returns the whitelist that applies to this app, as a pipe-delimited list of package names.
     * @param context Context of the app
     * @return the whitelist that applies to this app, as a pipe-delimited list of package names.
     */
    public static String getAppWhitelistSetting(Context context) {
        // Service whitelist, then '|', then the enterprise app package names. For example, "a|b"
        // plus apps c and d gives "a|b|c|d". The defaults are "|" and "[]".
        return SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.whitelistfromservice", "|")
                + "|"
                + StringUtil.joinWithPipes(StringUtil.getPackageNames(PolicyStore.getPolicyWithDefault(
                context, "com.ixrotix.app.launcher.policy.enterprise_apps", "[]")));
    }

    /**
     * Gets the external storage directory if it is mounted, otherwise the internal
     * files dir on the device.
     * @param context The context we're running under.
     * @return The path to the storage root.
     */
    public static String getStorageRoot(Context context) {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ?   context.getFilesDir().getAbsolutePath()
                :   Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    // Approximate check for at least 50 MB of free space.
    public static boolean hasEnoughSpace(String filename) {
        StatFs stat = new StatFs(filename);
        // Both values are cast to long before multiplying, because int would overflow. For
        // example, 4096 B × 1,000,000 blocks = 4,096,000,000 B, which is 3906 MB after the divide.
        long freeMegs = ((long)stat.getBlockSize())  * ((long)stat.getAvailableBlocks()) / (1024*1024);
        return freeMegs >= 50;
    }

    /**
     * Sets the permissions on a file such that it is visible and executable to all.
     * @param filename The name of the file to modify.
     */
    public static void makeWorldReadable(String filename) {
        try {
            File f = new File(filename);
            // ownerOnly=false applies the bit for every user, not just the owner.
            f.setExecutable(true, false);
            f.setReadable(true, false);
        }
        catch (Throwable t) {
            t.printStackTrace();
            try {
                // Fallback mode 0775 gives rwx to owner and group and r-x to others. A uid and gid
                // of -1 leave ownership unchanged.
                FileUtils.setPermissions(filename, 0775, -1, -1);
            }
            catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
    }

    /**
     * Whether or not the current screen displays with xlarge display class.
     * @param context the context to check for the configuration
     * @return whether the context is xlarge screen
     */
    public static boolean isLargeScreen(Context context) {
        // Only the xlarge size class counts. Large screens return false.
        return (context.getResources().getConfiguration().screenLayout  & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Whether the current device should be treated as a tablet or not.
     * @param context the context to check for.
     * @return whether or not the current device should be treated as a tablet.
     */
    public static boolean isTablet(Context context) {

        if (cachedTablet == null) {
            // necessary, but not sufficient.
            cachedTablet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isLargeScreen(context);
        }

        return cachedTablet;
    }

    /**
     * Whether this is a special device that should use special availability rules: a Dell
     * tablet, or any tablet when the sandbox setting is enabled.
     * @param context the context to check for.
     * @return Whether this is a special device that should use special availability rules.
     */
    public static boolean isSpecialDevice(Context context) {
        if (cachedSpecialDevice == null) {
            // Both the manufacturer check and ServiceSettings.sandboxEnabled are read only on the
            // first call. Later changes to the setting are not seen.
            cachedSpecialDevice = (Build.MANUFACTURER.toLowerCase().contains("dell") && isTablet(context))
                    ||   (isTablet(context) && ServiceSettings.sandboxEnabled);
        }
        return cachedSpecialDevice;
    }

    public static ComponentName getSettingsComponent(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> lst = packageManager.queryIntentActivities(intent, 0);

        // The first resolved activity is used. Returns null when no activity handles the settings
        // action.
        if (lst.size() > 0) {
            return new ComponentName(lst.get(0).activityInfo.packageName, lst.get(0).activityInfo.name);
        } else {
            return null;
        }
    }

    public static boolean isAlwaysAllowed(String pkg) {
        return true;
    }

    public static boolean isDevelopmentMode(Context context) {
        String dev = SettingsStore.getString(context, "com.ixrotix.app.launcher.development_mode", null);
        // A missing setting gives false. Otherwise only "true", in any case, gives true.
        return dev != null ? Boolean.parseBoolean(dev) : false;
    }

    public static void setTiledBackground(Context context, View view, int image) {
        Drawable drawable =  context.getResources().getDrawable(image);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The view must already have layout params. Only the height is set, to the image's minimum
        // height. The width is kept, and the bitmap repeats to fill it.
        lp.height = drawable.getMinimumHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), image);
        view.setLayoutParams(lp);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackgroundDrawable(bd);

    }

    /**
     * Called by CorruptionHandler (by name) when a database's backup is corrupted: reports it and
     * wipes the workspace data, in the background when background is 1, with errorCode as the
     * wipe's error code.
     */
    public static void sendCorruptionLogAndWipe(Context context, String reason, int background, int errorCode) {
        EtpLog.error("Utils", reason + " (" + errorCode + ")");
        DebugBroadcaster.sendDebugMessage(context, reason + " (" + errorCode + ")");
        EtpCoreUtil.wipeDeviceWithReason(context, background == 1, reason, errorCode);
    }

}
