/*
 * Device policy checks built on platform state and stored policy: signs of root, ADB, required and
 * forbidden apps, and the default keyboard. The app checks share a static list of installed
 * packages that is loaded on first use and replaced only by refreshInstalledPackages, so later
 * installs stay unseen until that runs. Policy strings come from the arguments or, when an
 * argument is null, from the policy store with "[]" as the default.
 */
package ixrotix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class PolicyChecks
{
    /**
     * Raw List of PackageInfo, filled lazily by getInstalledPackages2.
     */
    private static List installedPackages= null;

    /**
     * Always reports false; no check runs.
     */
    public static boolean isSupported(Context context)
    {
        return false;
    }

    /**
     * Reports compromise when either su path exists or a stored flag says so. Only activated
     * devices read the three flags from settings; the others use intact defaults, so for them only
     * the su files count. Example: no su file, activated, and system_integrity stored as false
     * gives true.
     */
    public static boolean isCompromised(Context context)
    {
        boolean compromised= false;
        boolean exists;
        boolean systemIntegrity;
        boolean partitionIntegrity;
        boolean defaultPropCompromised;

        File file= new File("/system/bin/su");
        File file2= new File("/system/xbin/su");
        if(file.exists() || file2.exists())
        {
            exists= true;
        }
        else
        {
            exists= false;
        }
        if(EtpCoreUtil.isActivated(context))
        {
            EtpLog.debug("DetectUtils", "activated, get values from EtpSettings");
            partitionIntegrity= ixrotix.data.SettingsStore.getBoolean(context, "com.ixrotix.app.etpsettings.local.partition_integrity", true);
            systemIntegrity= ixrotix.data.SettingsStore.getBoolean(context, "com.ixrotix.app.etpsettings.local.system_integrity", true);
            defaultPropCompromised= ixrotix.data.SettingsStore.getBoolean(context, "com.ixrotix.app.etpsettings.local.is_default_prop_compromised", false);
        }
        else
        {
            EtpLog.debug("DetectUtils", "not activated, use default values");
            defaultPropCompromised= false;
            systemIntegrity= true;
            partitionIntegrity= true;
        }
        EtpLog.debug("DetectUtils", "Is su exist? " + (exists ? "true" : "false"));
        EtpLog.debug("DetectUtils", "Is partition integrity maintained? " + (partitionIntegrity ? "true" : "false"));
        EtpLog.debug("DetectUtils", "Is system integrity maintained? " + (systemIntegrity ? "true" : "false"));
        EtpLog.debug("DetectUtils", "Is default.prop compromised? " + (defaultPropCompromised ? "true" : "false"));
        if(exists || !partitionIntegrity || !systemIntegrity || defaultPropCompromised)
        {
            compromised= true;
        }

        return compromised;
    }

    public static boolean isAdbEnabled(Context context)
    {
        // A missing adb_enabled setting reads as 0, which counts as disabled.
        return Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) != 0;
    }

    /**
     * Returns the file names of policy apps that have no installed package matching their pattern.
     * packageNames and fileNames come from the same policy string and share index i, so entry i of
     * each must describe the same app. A null packageNames array yields an empty list.
     */
    public static ArrayList findMissingWhitelistedApps(Context context, String s)
    {
        String[] packageNames;
        String[] fileNames;

        EtpLog.info("DetectUtils", "Check missing whitelisted apps");
        ArrayList arrayList= new ArrayList();

        if(s==null)
        {
            s= ixrotix.data.PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.enterprise_apps", "[]");
        }
        String prepend= s;
        packageNames= StringUtil.getPackageNames(prepend);
        fileNames= StringUtil.getFileNames(prepend);
        if(packageNames!= null)
        {
            List installedPackages2= getInstalledPackages2(context);
            for(int i= 0; i<packageNames.length; i++)
            {
                boolean found;
                Pattern pattern= toPattern(packageNames[i]);
                if(pattern!= null)
                {
                    Iterator it= installedPackages2.iterator();
                    // Scans until the first match; found is false only after every installed
                    // package has failed to match.
                    while(true)
                    {
                        if(it.hasNext())
                        {
                            if(pattern.matcher(((PackageInfo) it.next()).applicationInfo.packageName).matches())
                            {
                                found= true;
                                break;
                            }
                        }
                        else
                        {
                            found= false;
                            break;
                        }
                    }
                }
                else
                {
                    // A null pattern is logged and counted as found, so it is never reported
                    // missing.
                    EtpLog.warn("DetectUtils", "invalid pattern:" + packageNames[i]);
                    found= true;
                }
                if(!found)
                {
                    arrayList.add(fileNames[i]);
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the display labels of installed packages that match any blacklist pattern. A package
     * matched by two patterns is listed twice, and labels come from loadLabel, so they can differ
     * from package names.
     */
    public static ArrayList findInstalledBlacklistedApps(Context context, String s)
    {
        EtpLog.info("DetectUtils", "Check installed blacklisted apps");
        ArrayList arrayList= new ArrayList();
        if(s==null)
        {
            s= ixrotix.data.PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.app_blacklist", "[]");
        }
        String[] parseStringArray= StringUtil.parseStringArray(s);
        if(parseStringArray!= null)
        {
            List installedPackages2= getInstalledPackages2(context);
            PackageManager packageManager= context.getPackageManager();
            for(int i= 0; i<parseStringArray.length; i++)
            {
                Pattern pattern= toPattern(parseStringArray[i]);
                if(pattern== null)
                {
                    EtpLog.warn("DetectUtils", "invalid pattern:" + parseStringArray[i]);
                }
                else
                {
                    Iterator it= installedPackages2.iterator();
                    while(it.hasNext())
                    {
                        PackageInfo packageInfo= (PackageInfo) it.next();
                        if(pattern.matcher(packageInfo.applicationInfo.packageName).matches())
                        {
                            arrayList.add(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    private static List getInstalledPackages2(Context context)
    {
        // Once filled, the list is returned unchanged, even to a caller with a different Context.
        if(installedPackages== null)
        {
            installedPackages= context.getPackageManager().getInstalledPackages(0);
        }

        return installedPackages;
    }

    /**
     * Call after apps are installed or removed so that the whitelist and blacklist checks see the
     * current packages.
     */
    public static void refreshInstalledPackages(Context context)
    {
        installedPackages= context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * Returns true only when a non-empty IME whitelist exists and the default input method id
     * contains none of its entries. Matching is by substring, so entry com.a permits com.a/.Ime
     * and also com.ab/.Ime.
     */
    public static boolean isImeForbidden(Context context, String str)
    {
        EtpLog.info("DetectUtils", "checking IME...");
        InputMethodManager inputMethodManager= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The enabled IMEs are only logged; the list has no effect on the result.
        List<InputMethodInfo> enabledInputMethodList= inputMethodManager.getEnabledInputMethodList();
        for(int i= 0;
        i<enabledInputMethodList.size(); i++)
        {
            InputMethodInfo inputMethodInfo= (InputMethodInfo) enabledInputMethodList.get(i);
            EtpLog.info("DetectUtils", "IME " + i + ": pkgName=" + inputMethodInfo.getPackageName() + " id=" + inputMethodInfo.getId());
        }

        if(str==null)
        {
            str= ixrotix.data.PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.ime_whitelist", "[]");
        }
        String[] parseStringArray= StringUtil.parseStringArray(str);
        if(parseStringArray== null || parseStringArray.length== 0)
        {
            EtpLog.info("DetectUtils", "no IME whitelist policy");
            return false;
        }
        String defaultIme= Settings.Secure.getString(context.getContentResolver(), "default_input_method");
        EtpLog.info("DetectUtils", "defaultIME: " + defaultIme);
        for(int i2= 0;
            i2<parseStringArray.length; i2++)
        {
            // A null default IME setting returns false on the first entry, before any substring
            // test.
            if(defaultIme == null || defaultIme.contains(parseStringArray[i2]))
            {
                EtpLog.info("DetectUtils", "the default IME is whitelisted (permitted)");
                return false;
            }
        }
        return true;
    }

    /**
     * Escapes the listed regex metacharacters with a backslash, then turns each * into .*. For
     * example, com.foo.* becomes com\.foo\..*, which under matches() accepts com.foo.bar but not
     * xcom.foo.bar.
     */
    private static Pattern toPattern(String str)
    {
        return Pattern.compile(str.replaceAll("(\\[|\\\\|\\^|\\$|\\.|\\||\\?|\\+|\\(|\\)|\\{|\\})", "\\\\$1").replaceAll("\\*", ".*"), 64);
    }
}
