/*
 * Enforces device security policies by testing for a compromised device, ADB being enabled,
 * missing required apps, installed blacklisted apps and a forbidden input method, then acting on
 * each policy's value. checkPolicyOnArrival takes the values from a freshly received JSON policy
 * object, while checkOnLauncherLoad reads stored values through PolicyStore, defaulting each to
 * "do_nothing"; both feed the same apply methods. Each apply method ORs its own flag bit into one
 * shared WarnAlertState, may mark that bit denied or start a device wipe, and clears the stored
 * warning for that bit when the condition is absent. Three static skip flags, set by the app and
 * IME apply methods, let later launcher-load checks skip those scans.
 */
package com.ixrotix.policy;

import android.content.Context;
import android.content.Intent;

import com.ixrotix.EtpStrings;

import ixrotix.alert.EmptyWarnAlertState;
import ixrotix.alert.WarnAlertState;
import ixrotix.data.PolicyStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.PolicyChecks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyExecutor
{
    /**
     * Process-wide flags, false at start so the first launcher-load check runs every scan; the
     * whitelist, blacklist and IME apply methods set them true when nothing is found or the policy
     * is "do_nothing", and false when a violation needs action, and checkAll reads them to decide
     * which scans to run.
     */
    public static boolean skipWhitelistAppWipe = false;
    public static boolean skipBlacklistAppWipe = false;
    public static boolean skipIMEWipe = false;
    /**
     * Runs only the checks whose policy keys appear in the JSON object, in the order debug, root,
     * bluetooth, whitelist, blacklist, IME, using the object's values rather than the stored ones.
     * A JSONException in one check is logged and that check skipped without stopping the rest. The
     * skip flags are not read here, but the apply methods called still update them.
     */
    public static WarnAlertState checkPolicyOnArrival(Context context, JSONObject policyList){
        EtpLog.info("PolicyExecutor", "check all on policy arrival");
        WarnAlertState warnAlertState = new EmptyWarnAlertState();

        EtpLog.info("PolicyExecutor", "checking debug wipe");
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_debugger")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_debugger");
                applyDebugWipe(context, policyStr, warnAlertState);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "checking root wipe");
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_rooted")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_rooted");
                applyRootWipe(context, policyStr, warnAlertState);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "checking bluetooth wipe");
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_bluetooth")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_bluetooth");
                applyBluetoothWipe(context, policyStr, warnAlertState);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "checking app whitelist wipe");
        // The list-based checks run only when both the policy key and its list key are present; a
        // policy value without its list is ignored on arrival.
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_app_whitelist")
                && policyList.has("com.ixrotix.app.launcher.policy.enterprise_apps")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_app_whitelist");
                String enterpriseApps = policyList.getString("com.ixrotix.app.launcher.policy.enterprise_apps");
                applyWhitelistWipe(context, policyStr, warnAlertState, enterpriseApps);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "checking app blacklist wipe");
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist")
                && policyList.has("com.ixrotix.app.launcher.policy.app_blacklist")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist");
                EtpLog.info("PolicyExecutor", "Wiping on  activation) is too harsh. We fall back to warn deny to give a chance for user to uninstall it");
                String blacklist = policyList.getString("com.ixrotix.app.launcher.policy.app_blacklist");
                applyBlacklistWipe(context, policyStr, warnAlertState, blacklist);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "checking ime wipe");
        if(policyList.has("com.ixrotix.app.launcher.policy.wipe_on_ime")
                && policyList.has("com.ixrotix.app.launcher.policy.ime_whitelist")) {
            try {
                String policyStr = policyList.getString("com.ixrotix.app.launcher.policy.wipe_on_ime");
                String imeWhitelist = policyList.getString("com.ixrotix.app.launcher.policy.ime_whitelist");
                applyImeWipe(context, policyStr, warnAlertState, imeWhitelist);
            } catch (JSONException e) {
                EtpLog.error("PolicyExecutor", "Exception: " + e.getMessage());
            }
        }

        EtpLog.info("PolicyExecutor", "after check all on policy arrival: " + warnAlertState.toJson());
        return warnAlertState;
    }

    public static WarnAlertState checkOnLauncherLoad(Context context){
        EtpLog.info("PolicyExecutor", "check all on launcher loader");
        return checkAll(context);
    }

    /**
     * Builds a fresh state from every enabled check: root, debug and bluetooth always run, while
     * the app and IME scans run only while their skip flags are false. Example: after a load where
     * no blacklisted app was found, skipBlacklistAppWipe is true, so the next load neither scans
     * the blacklist nor clears bit 32.
     */
    private static WarnAlertState checkAll(Context context) {
        WarnAlertState warnAlertState = new EmptyWarnAlertState();

        checkRootWipe(context, warnAlertState);
        checkDebugWipe(context, warnAlertState);
        checkBluetoothWipe(context, warnAlertState);

        EtpLog.verbose("PolicyExecutor", "skipWhitelistAppWipe: " + skipWhitelistAppWipe);
        EtpLog.verbose("PolicyExecutor", "skipBlacklistAppWipe: " + skipBlacklistAppWipe);
        EtpLog.verbose("PolicyExecutor", "skipIMEWipe: " + skipIMEWipe);

        if (!skipWhitelistAppWipe) {
            PolicyChecks.refreshInstalledPackages(context);
            checkWhitelistWipe(context, warnAlertState);
        }

        if (!skipBlacklistAppWipe) {
            // The blacklist scan refreshes packages only when the whitelist branch above did not;
            // the flag is read after checkWhitelistWipe may have set it true, so a whitelist scan
            // that found nothing missing is followed by a second refresh.
            if (skipWhitelistAppWipe)
                PolicyChecks.refreshInstalledPackages(context);
            checkBlacklistWipe(context, warnAlertState);
        }

        if (!skipIMEWipe) {
            checkImeWipe(context, warnAlertState);
        }

        EtpLog.info("PolicyExecutor", "after check all: " + warnAlertState.toJson());

        return warnAlertState;
    }

    /**
     * Reads the stored root policy, defaulting to "do_nothing" when none is stored, and applies
     * it; the other public check methods follow the same pattern with their own keys.
     */
    public static void checkRootWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_rooted", "do_nothing");
        applyRootWipe(context, policyStr, warnAlertState);
    }

    /**
     * Shared pattern for the apply methods: when the condition holds, "do_nothing" adds nothing,
     * "warn" adds the flag only if shouldWarn allows it, "warn_deny" adds the flag and marks it
     * denied regardless of shouldWarn, "wipe" calls wipeDeviceWithReason, and any other value
     * behaves like "warn". Example: an unrecognised value "block" on a compromised device sets bit
     * 1 when shouldWarn(context, 1L) is true.
     */
    private static void applyRootWipe(Context context, String policyStr, WarnAlertState warnAlertState) {
        if (PolicyChecks.isCompromised(context)) {

            if (policyStr.equals("do_nothing")) {
                // policy disabled: nothing to flag
            } else if (policyStr.equals("warn") && warnAlertState.shouldWarn(context, 1L)) {
                // Bits are ORed so one state can carry several conditions; root is 1 and debug is
                // 2, so both together give type 3.
                warnAlertState.setType(warnAlertState.getType() | 1L);
            } else if (policyStr.equals("warn_deny")) {
                warnAlertState.setType(warnAlertState.getType() | 1L);
                warnAlertState.setDenied(1L, true);
            } else if (policyStr.equals("wipe")) {
                EtpCoreUtil.wipeDeviceWithReason(context,
                        false,
                        context.getString(EtpStrings.wipeReasonRooted),
                        80);
            } else if(warnAlertState.shouldWarn(context, 1L)) {
                // set to default
                warnAlertState.setType(warnAlertState.getType() | 1L);
            }
        } else {
            // When the condition is gone, the stored warning for this bit is cleared through the
            // static method, independent of the state object being built.
            WarnAlertState.clearWarning(context, 1L);
        }
    }

    public static void checkDebugWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_debugger", "do_nothing");
        applyDebugWipe(context, policyStr, warnAlertState);
    }

    private static void applyDebugWipe(Context context, String policyStr, WarnAlertState warnAlertState) {
        // ADB being enabled is the condition tested for flag 2.
        if(PolicyChecks.isAdbEnabled(context)){

            if (policyStr.equals("do_nothing")) {
                // policy disabled: nothing to flag
            } else if (policyStr.equals("warn") && warnAlertState.shouldWarn(context, 2L)) {
                warnAlertState.setType(warnAlertState.getType() | 2L);
            } else if (policyStr.equals("warn_deny")) {
                warnAlertState.setType(warnAlertState.getType() | 2L);
                warnAlertState.setDenied(2L, true);
            } else if (policyStr.equals("wipe")) {
                EtpCoreUtil.wipeDeviceWithReason(context,
                        false,
                        context.getString(EtpStrings.wipeReasonDebugger),
                        140);
            } else if(warnAlertState.shouldWarn(context, 2L)) {
                // set to default
                warnAlertState.setType(warnAlertState.getType() | 2L);
            }
        } else {
            WarnAlertState.clearWarning(context, 2L);
        }
    }

    public static void checkBluetoothWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_bluetooth", "do_nothing");
        applyBluetoothWipe(context, policyStr, warnAlertState);
    }

    private static void applyBluetoothWipe(Context context, String policyStr, WarnAlertState warnAlertState) {
    }

    public static void checkUsbWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_usb", "do_nothing");
        applyUsbWipe(context, policyStr, warnAlertState);
    }

    private static void applyUsbWipe(Context context, String policyStr, WarnAlertState warnAlertState) {
    }

    /**
     * Passes null instead of an app list, unlike the arrival path, which passes the
     * enterprise_apps string from the policy object.
     */
    public static void checkWhitelistWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_app_whitelist", "do_nothing");
        applyWhitelistWipe(context, policyStr, warnAlertState, null);
    }
    private static void applyWhitelistWipe(Context context, String policyStr, WarnAlertState warnAlertState, String enterpriseApp) {
        // wiping on missing whitelisted apps is disabled; fall back to warn_deny
        if (policyStr.equals("wipe")) {
            EtpLog.info("PolicyExecutor", "disable wiping on whitelist for now");
            policyStr = "warn_deny";
        }

        ArrayList<String> missingApps = PolicyChecks.findMissingWhitelistedApps(context, enterpriseApp);

        if(missingApps.size() > 0){
            EtpLog.info("PolicyExecutor", "there is missing whitelisted apps: " + policyStr);
            // The update broadcast is sent whenever required apps are missing, before the policy
            // value is examined, so it goes out even under "do_nothing".
            Intent intent = new Intent("com.ixrotix.app.launcher.action.update_enterprise_apps");
            context.sendBroadcast(intent);
            // Reset to false first so that only the "do_nothing" branch below can mark the scan as
            // skippable while apps are still missing.
            skipWhitelistAppWipe = false;

            if (policyStr.equals("do_nothing")) {
                skipWhitelistAppWipe = true;
            } else if (policyStr.equals("warn") && warnAlertState.shouldWarn(context, 16L)) {
                warnAlertState.setType(warnAlertState.getType() | 16L);
                // The missing package names are stored in the list's toString form, such as
                // "[com.a, com.b]", under the whitelist extra key.
                warnAlertState.putExtra("whitelist_app_pkgname", missingApps.toString());
            } else if (policyStr.equals("warn_deny")) {
                warnAlertState.setType(warnAlertState.getType() | 16L);
                warnAlertState.putExtra("whitelist_app_pkgname", missingApps.toString());
                warnAlertState.setDenied(16L, true);
            } else if (policyStr.equals("wipe")) {
                EtpCoreUtil.wipeDeviceWithReason(context,
                        false,
                        context.getString(EtpStrings.wipeReasonWhitelist),
                        90);
            } else if(warnAlertState.shouldWarn(context, 16L)) {
                // set to default
                warnAlertState.setType(warnAlertState.getType() | 16L);
                warnAlertState.putExtra("whitelist_app_pkgname", missingApps.toString());
            }
        } else {
            EtpLog.info("PolicyExecutor", "there is no missing whitelisted apps");
            WarnAlertState.clearWarning(context, 16L);
            // With nothing missing, later launcher loads skip this scan; only another call to
            // applyWhitelistWipe, through checkPolicyOnArrival or checkWhitelistWipe, can set the
            // flag false again.
            skipWhitelistAppWipe = true;
        }
    }

    public static void checkBlacklistWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_app_blacklist", "do_nothing");
        applyBlacklistWipe(context, policyStr, warnAlertState, null);
    }

    /**
     * Follows the whitelist method for installed blacklisted apps on bit 32, without the broadcast
     * and without rewriting "wipe".
     */
    private static void applyBlacklistWipe(Context context, String policyStr, WarnAlertState warnAlertState, String blacklist) {
        ArrayList<String> revokedApps = PolicyChecks.findInstalledBlacklistedApps(context, blacklist);

        if(revokedApps.size() > 0){
            EtpLog.info("PolicyExecutor", "there is blacklisted apps installed: " + policyStr);
            skipBlacklistAppWipe = false;

            if (policyStr.equals("do_nothing")) {
                skipBlacklistAppWipe = true;
            } else if (policyStr.equals("warn") && warnAlertState.shouldWarn(context, 32L)) {
                warnAlertState.setType(warnAlertState.getType() | 32L);
                warnAlertState.putExtra("blacklist_app_pkgname", revokedApps.toString());
            } else if (policyStr.equals("warn_deny")) {
                warnAlertState.setType(warnAlertState.getType() | 32L);
                warnAlertState.putExtra("blacklist_app_pkgname", revokedApps.toString());
                warnAlertState.setDenied(32L, true);
            } else if (policyStr.equals("wipe")) {
                EtpCoreUtil.wipeDeviceWithReason(context,
                        false,
                        context.getString(EtpStrings.wipeReasonBlacklist),
                        100);
            } else if(warnAlertState.shouldWarn(context, 32L)) {
                // set to default
                warnAlertState.setType(warnAlertState.getType() | 32L);
                warnAlertState.putExtra("blacklist_app_pkgname", revokedApps.toString());
            }
        } else {
            EtpLog.info("PolicyExecutor", "there is no blacklisted apps installed");
            WarnAlertState.clearWarning(context, 32L);
            skipBlacklistAppWipe = true;
        }
    }

    public static void checkImeWipe(Context context, WarnAlertState warnAlertState) {
        String policyStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.wipe_on_ime", "do_nothing");
        applyImeWipe(context, policyStr, warnAlertState, null);
    }

    /**
     * Uses bit 64 and the IME whitelist; skipIMEWipe follows the same rule as the app skip flags.
     */
    private static void applyImeWipe(Context context, String policyStr, WarnAlertState warnAlertState, String whitelist) {
        if(PolicyChecks.isImeForbidden(context, whitelist)){

            skipIMEWipe = false;

            if (policyStr.equals("do_nothing")) {
                skipIMEWipe = true;
            } else if (policyStr.equals("warn") && warnAlertState.shouldWarn(context, 64L)) {
                warnAlertState.setType(warnAlertState.getType() | 64L);
            } else if (policyStr.equals("warn_deny")) {
                warnAlertState.setType(warnAlertState.getType() | 64L);
                warnAlertState.setDenied(64L, true);
            } else if (policyStr.equals("wipe")) {
                EtpCoreUtil.wipeDeviceWithReason(context,
                        false,
                        context.getString(EtpStrings.wipeReasonIme),
                        110);
            } else if(warnAlertState.shouldWarn(context, 64L)) {
                // set to default
                warnAlertState.setType(warnAlertState.getType() | 64L);
            }
        } else {
            WarnAlertState.clearWarning(context, 64L);
            skipIMEWipe = true;
        }
    }
}
