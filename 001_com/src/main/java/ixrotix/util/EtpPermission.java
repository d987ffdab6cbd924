package ixrotix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Process;

import ixrotix.data.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Trust between this app and the apps that call into it: an app is trusted when its first
 * signing certificate is this app's own, or the enterprise domain's apk signature that
 * activation stored under com.ixrotix.app.etp_domain_apk_signature.
 */
public class EtpPermission {
    static final String DOMAIN_SIGNATURE_KEY = "com.ixrotix.app.etp_domain_apk_signature";
    /** This app's signature, read once per process by EtpPermissionSetup. */
    static String ownSignature;

    private static String firstSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppSignature(Context context, String signature) {
        if (signature == null) return false;
        String own = ownSignature != null ? ownSignature : firstSignature(context, context.getPackageName());
        if (signature.equals(own)) return true;
        return signature.equals(SettingsStore.getString(context, DOMAIN_SIGNATURE_KEY, null));
    }

    public static boolean isPackageTrusted(Context context, String packageName) {
        if (packageName == null) return false;
        if (packageName.equals(context.getPackageName())) return true;
        return isAppSignature(context, firstSignature(context, packageName));
    }

    public static boolean isCallingAppTrusted(Context context) {
        if (context instanceof Activity) {
            String caller = ((Activity) context).getCallingPackage();
            return caller != null && isPackageTrusted(context, caller);
        }
        int uid = Binder.getCallingUid();
        if (uid == Process.myUid()) return true;
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages == null) return false;
        for (String p : packages) {
            if (isPackageTrusted(context, p)) return true;
        }
        return false;
    }

    /** Whether the app calling this process's provider may use it. */
    public static boolean isPermitted(Context context) {
        return isCallingAppTrusted(context);
    }

    public static String getCallingPackageName(Context context) {
        String[] packages = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    /** The calling app's folder name in the virtual disk: its package name. */
    public static String getOwnerId(Context context) {
        return getCallingPackageName(context);
    }

    public static List<ResolveInfo> filterTrustedApps(Context context, List<ResolveInfo> apps) {
        List<ResolveInfo> trusted = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : apps) {
            if (isPackageTrusted(context, info.activityInfo.packageName)) trusted.add(info);
        }
        return trusted;
    }
}
