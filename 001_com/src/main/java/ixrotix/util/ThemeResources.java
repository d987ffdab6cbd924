package ixrotix.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ixrotix.EtpStrings;
import com.ixrotix.ResourceIdsThree;
import com.ixrotix.service.config.ServiceSettings;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 *
 * This class provide some API to resolve resources from theme.
 *
 */
public class ThemeResources {

    /**
     * Drawables that are loaded from the theme package under a different resource name.
     */
    public static final HashMap logoReplacements;
    static {
        // Both keys and values are ThemeResource constants, because remapResource casts each value
        // back to ThemeResource.
        logoReplacements = new HashMap();

        logoReplacements.put(ThemeResource.contacts_ic_launcher_folder_live_contacts,
                ThemeResource.com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___allcontacts__logo);
        logoReplacements.put(ThemeResource.contacts_ic_launcher_folder_live_contacts_starred,
                ThemeResource.com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___starredcontacts__logo);
        logoReplacements.put(ThemeResource.contacts_ic_launcher_folder_live_contacts_phone,
                ThemeResource.com_ixrotix_divideinstaller__com_ixrotix_app_contacts_contactslivefolders___phonecontacts__logo);
    }

    // List of trusted signatures for theme applications
    public static final String[] trustedSignatures = new String[]{
            "30820275308201dea00302010202044bd111e8300d06092a864886f70d0101050500307f310b30090603550406130255533110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e311c301a060355040a0c13415426542053657276696365732c20496e632e311c301a060355040b0c13415426542053657276696365732c20496e632e3110300e06035504031307556e6b6e6f776e301e170d3130303432333033323030385a170d3337303930383033323030385a307f310b30090603550406130255533110300e06035504081307556e6b6e6f776e3110300e06035504071307556e6b6e6f776e311c301a060355040a0c13415426542053657276696365732c20496e632e311c301a060355040b0c13415426542053657276696365732c20496e632e3110300e06035504031307556e6b6e6f776e30819f300d06092a864886f70d010101050003818d0030818902818100bb142a7f8b7c69904e6f5084d072da8a6984c938ebc73497858ef0fbbafaf4927f35e9e6e53544362d4a4490f330ef44dc456e0b366c29244f1f00b6442a294d8af75b5a9e38c1c8a319ef2268c8a909d345cdf1cdbdcde3391b9399a85b774e3545ee4b93bde87274ba10166e5ff9a0a47356952894e8d0e14bd9eae9ae2d850203010001300d06092a864886f70d010105050003818100879b01bcce88b231f9b3b5dc7ef421184f6b3687bc08d735e70378f361c4cdb8c0d3e07bb8cbd7c8b7fde40283c62b488f4345fe69ea7e12086df882e950c074072d8fbfcb12fb70f2816b9f4aefd59a675b6278e0a37784e6bf135ffc3e6818fbd6ed2352bd8a6adfd3c40c53ae4c468d024f8ee6385b86528a5e1ddf2d4bcd",
    };

    /**
     * These three fields are cached together. refreshThemeSource fills them and reset clears them,
     * so the next lookup queries the package manager again.
     */
    private static ThemeSource themeSource = null;
    private static String themePackagePath = null;
    private static String themePackageName = null;

    /**
     * Release all theme resources
     */
    public static void reset(){
        themeSource = null;
        themePackagePath = null;
        themePackageName = null;
    }

    /**
     * Replace the input drawable with the one mapped in logoReplacements, if any.
     *
     * @param res the drawable id to search for.
     * @return the drawable id to use.
     */
    private static ThemeResource remapResource(ThemeResource res) {
        // A resource with no replacement keeps its own name, so unmapped drawables are looked up
        // unchanged.
        if (logoReplacements.containsKey(res))
            return (ThemeResource)logoReplacements.get(res);

        return res;
    }

    /**
     * Replace "__BRAND__" string in input server label with brand name from resources.
     *
     * @param context
     * @param input label text to filter
     * @return the label with the brand name filled in
     */
    public static String replaceBrand( Context context, String input ) {
        // Initialize
        Resources res = context.getResources();
        // The bundled brand name is the fallback when no theme package is active or the lookup
        // below yields null.
        String brandName = res.getString( EtpStrings.brandName );

        // If a theme package is used then use the configured brand name from the theme package (if available)
        if ( isThemeActive( context ) ) {
            // This looks up the same string name in the theme package resources, and only a
            // non-null result replaces the bundled name.
            Resources themeRes = getThemeResources( context );
            int themeId = themeRes == null ? 0 : themeRes.getIdentifier( res.getResourceEntryName( EtpStrings.brandName ), "string", getThemePackageName( context ) );
            String themeName = themeId != 0 ? themeRes.getString( themeId ) : null;
            if ( themeName != null ) brandName = themeName;
        }

        // Return the string with the brand replaced
        return input.replace( "__BRAND__", brandName );
    }

    /**
     * Builds a string resource name from the component class name and looks it up in this app's
     * own package, not the theme package. Example: "a.B$C" becomes
     * "com_ixrotix_divideinstaller__a_b___c__label".
     */
    public static String getActivityLabel(Context context, ComponentName component) {

        String name = component.getClassName();
        name = "com_ixrotix_divideinstaller__" + name.toLowerCase().replace(".", "_").replace("$", "___") + "__label";
        int label = context.getResources().getIdentifier(name, "string", context.getPackageName());

        // getIdentifier returns 0 when no resource has that name, so null means no label was
        // defined.
        if (label != 0)
            return context.getResources().getString(label);

        return null;
    }

    /**
     * Search for the given id in the theme package Resources.
     *
     * @param context Context to use.
     * @param id the id to search for.
     * @return the resolved id, or -1 if an error occurs.
     */
    public static int findIdResource(Context context, String id) {
        Resources res = getThemeResources(context);
        // Returns -1 when no theme package is in use. A missing id inside the theme gives 0 from
        // getIdentifier, so callers see two different failure values.
        return res == null ? -1 : res.getIdentifier(id, "id", getThemePackageName(context));
    }

    /**
     * Search for the given layout id in the theme package Resources.
     *
     * @param context Context to use.
     * @param resource the ThemeResource to search for.
     * @return the resolved layout id, or -1 if an error occurs.
     */
    public static int findLayoutResource(Context context, ThemeResource resource) {
        // The enum constant's name is used verbatim as the layout resource name.
        String id = resource.name();
        Resources res = getThemeResources(context);
        return res == null ? -1 : res.getIdentifier(id, "layout", getThemePackageName(context));
    }

    /**
     * Search for the given drawable id in the theme package Resources.
     *
     * @param context Context to use.
     * @param resource the ThemeResource to search for.
     * @return the resolved drawable id, or -1 if an error occurs.
     */
    public static int findDrawableResource(Context context, ThemeResource resource) {
        // Drawables go through logoReplacements first, so a live-contacts folder icon is looked up
        // under its logo name.
        String id = remapResource(resource).name();
        Resources res = getThemeResources(context);
        return res == null ? -1 : res.getIdentifier(id, "drawable", getThemePackageName(context));
    }

    /**
     * Load theme Resources, given the theme package path.
     *
     * @param context Context to use.
     * @param packagePath Path to the theme package.
     * @return the resources, or null if any errors occur.
     */
    private static Resources loadThemeResources(Context context, String packagePath) {
        // Each call builds a new AssetManager and Resources, and nothing is cached here. The
        // AssetManager constructor and addAssetPath are reached through reflection rather than
        // called directly.
        try {
            Resources superRes = context.getResources();

            String assetClassName = "android.content.res.AssetManager";
            Class<?> assetMgrClz = Class.forName(assetClassName);
            Constructor<?> assetMgrCon = assetMgrClz.getConstructor(new Class[] {});
            Object assetMgr = assetMgrCon.newInstance(new Object[] {});
            Method assetMgrAddAssetPathMtd = assetMgrClz.getMethod("addAssetPath", new Class[] { String.class });
            assetMgrAddAssetPathMtd.invoke(assetMgr, packagePath);
            // Reusing the app's display metrics and configuration makes theme resources resolve
            // density and locale qualifiers the same way the app's own resources do.
            Resources res = new Resources((AssetManager)assetMgr, superRes.getDisplayMetrics(), superRes.getConfiguration());
            return res;

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        }

        // Any reflection failure is printed and yields null, which getThemeResources passes on as
        // "no theme resources".
        return null;
    }

    /**
     * Fetch the theme source information, if needed.
     */
    private static synchronized void refreshThemeSource(Context context) {
        // The method is synchronized so concurrent callers don't interleave clearing and refilling
        // the three cached fields.
        Context appContext = context.getApplicationContext();

        // Refresh data if not already fetched or if previous theme package no longer exists
        if (themeSource == null || (themeSource != ThemeSource.DEFAULT && (themePackagePath == null ||
                themePackagePath != null && new File(themePackagePath).exists() == false))) {

            // A refetch happens when nothing is cached, or when a theme package was recorded but
            // its path is null or its file no longer exists. DEFAULT is kept until reset, so a
            // theme package installed later is not noticed before reset is called. All three
            // fields are cleared first so a failed lookup ends as DEFAULT and not as a stale
            // package.
            themeSource = null;
            themePackageName = null;
            themePackagePath = null;

            {
                String theme = null;

                // Try to find a theme package using the expected Android intent
                Intent intent = new Intent();
                intent.setAction("ixrotix.intent.category.THEME");

                // Query for broadcast receivers
                List<ResolveInfo> resolved = appContext.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_PERMISSIONS);
                if (resolved != null && resolved.size() > 0) {
                    // Only the first matching receiver is used. When several packages answer the
                    // action, the winner depends on the order the package manager returns.
                    theme = resolved.get(0).activityInfo.packageName;
                }

                // If a theme was found then check to see if its signature is one of the trusted signatures
                if (theme != null) {
                    try {
                        String signature = null;

                        // NameNotFoundException from this call or the next leaves the path null,
                        // which ends in DEFAULT.
                        Context themeContext = appContext.createPackageContext(theme, Context.CONTEXT_IGNORE_SECURITY);

                        PackageInfo pi = appContext.getPackageManager().getPackageInfo(theme, PackageManager.GET_SIGNATURES);
                        // Only the first signing certificate is compared.
                        signature = pi.signatures[0].toCharsString();

                        // A match against trustedSignatures sets the path. The loop does not stop,
                        // but a repeated match only writes the same value.
                        for (String sig : trustedSignatures) {
                            if (sig.equals(signature)) {
                                themePackagePath = themeContext.getPackageResourcePath();
                            }
                        }
                        // Independently of the list, the path is also set when sandboxEnabled is
                        // on or EtpPermission.isAppSignature accepts the signature.
                        if (ServiceSettings.sandboxEnabled || EtpPermission.isAppSignature(appContext, signature))
                            themePackagePath = themeContext.getPackageResourcePath();
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }

                // If nothing found yet then indicate that no theme is present (using default theme)
                if (themePackagePath != null) {
                    // A theme counts as active only when a path was set. themePackageName stays
                    // null for DEFAULT.
                    themeSource = ThemeSource.THEME_PACKAGE;
                    themePackageName = theme;
                } else {
                    themeSource = ThemeSource.DEFAULT;
                }
            }
        }
    }

    /**
     * Detect if a theme package is used (in that case resources are pulled from any installed theme package instead of the bundled resources).
     */
    public static boolean isThemeActive(Context context) {
        return getThemeSource(context) == ThemeSource.THEME_PACKAGE;
    }


    /**
     * This runs the same query as refreshThemeSource but without the signature checks or caching,
     * so it can return a package that isThemeActive rejects.
     */
    public static String findThemePackage(Context context) {
        String theme = null;
        Intent intent = new Intent();
        intent.setAction("ixrotix.intent.category.THEME");

        List<ResolveInfo> resolved = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_PERMISSIONS);

        if (resolved != null && resolved.size() > 0)
            theme = resolved.get(0).activityInfo.packageName;

        return theme;
    }

    /**
     * Every getter calls refreshThemeSource, so when a theme package is cached each call also
     * checks that its file exists.
     */
    private static ThemeSource getThemeSource(Context context) {
        refreshThemeSource(context);
        return themeSource;
    }

    private static String getThemePackagePath(Context context) {
        refreshThemeSource(context);
        return themePackagePath;
    }

    public static String getThemePackageName(Context context) {
        refreshThemeSource(context.getApplicationContext());
        return themePackageName;
    }

    public static Resources getThemeResources(Context context) {

        Context appContext = context.getApplicationContext();

        // This local shadows the static field of the same name.
        String themePackagePath = getThemePackagePath(appContext);

        if (themePackagePath == null)
            return null;

        // A new Resources object is built on every call.
        return loadThemeResources(appContext, themePackagePath);
    }

    public static boolean isToggleInstallerTheme (Context context) {
        String themePackageName = getThemePackageName(context);

        // Gives false when no theme package is active, because the name is then null.
        return themePackageName != null && themePackageName.equals("com.att.atttoggleinstaller");
    }

    public static boolean isFeatureFlagA (Context context) {
        // Feature flags are read from this app's bundled resources, not from the theme package.
        return context.getResources().getBoolean( ResourceIdsThree.firstId );
    }

    public static boolean isLicenseContainerEnabled (Context context) {
        // Read from this app's bundled resources, like the feature flags below.
        return context.getResources().getBoolean( com.ixrotix.divide.enterprise.R.bool.license_container_enabled );
    }

    public static boolean isFeatureDisabled (Context context) {
        return false;
    }

    public static boolean isPolicyWidgetEnabled (Context context) {
        return context.getResources().getBoolean( ResourceIdsThree.policyWidgetEnabled );
    }

    public static boolean isRestrictedTheme (Context context) {
        return context.getResources().getBoolean( ResourceIdsThree.restrictedTheme );
    }

}
