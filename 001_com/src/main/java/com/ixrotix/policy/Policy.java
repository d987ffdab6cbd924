/*
 * Static helpers around device policy: converting ids and time units, comparing an incoming policy
 * JSON with the stored set, checking locally recorded password settings against stored policy
 * values, merging email signatures, and handing policies to the launcher service. Stored policy
 * values are read from PolicyStore and local values from SettingsStore on every call, so nothing
 * is cached between calls. applyPolicy and applyLocalPolicy pass the JSON on and then broadcast
 * POLICY_CHANGED, while applyPolicyFor only forwards it. An instance does nothing more than wrap
 * the JSONObject given to its constructor.
 */
package com.ixrotix.policy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrotix.service.LauncherProviderClient;
import com.ixrotix.service.LauncherServiceManager;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.PasswordUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Policy {

    /**
     * Set once by the constructor and returned as the same reference by getJson.
     */
    private JSONObject json;

    /**
     * Pretty-printing the object with an indent of 4 for the log is the step declared to throw
     * JSONException, and it runs before the field is assigned.
     */
    public Policy(JSONObject object) throws JSONException {
        EtpLog.infoIfEnabled("POLICY", "create policy from JSON object" + object.toString(4));
        this.json = object;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Only ids 32 and 64 have a mapping; every other id, including 0 or a negative value, yields
     * 0.
     */
    public static int toPasswordQuality(int id) {
        int quality = 0;
        switch (id) {
            case 32: quality = 131072; break;
            case 64: quality = 327680; break;
        }
        return quality;
    }

    /**
     * The 1000L factor makes the multiplication long, so 3,000,000 seconds gives 3,000,000,000 ms
     * instead of wrapping past the int limit.
     */
    public static long toMillis(int seconds) {
        return seconds * 1000L;
    }

    /**
     * The 24L factor promotes the whole product to long, so 30 days gives 2,592,000,000 ms, which
     * would overflow int arithmetic.
     */
    public static long daysToMillis(int days) {
        return days * 24L * 60 * 60 * 1000;
    }

    /**
     * Checks if the given policy has any differences with the applied ones.
     * @param policy    new policy to check
     * @return          true, if it has any difference
     */
    public static boolean isNewPolicy(Context context, JSONObject policy) {
        EtpLog.info("POLICY", "Checking if this policy is new");
        JSONObject oldPolicy = new JSONObject();
        JSONObject allPolicies = PolicyStore.exportPolicies(context);
        Iterator<String> keys = allPolicies.keys();
        String key;

        //build old policy object, ignore local policies
        while(keys.hasNext()) {
            key = keys.next();
            if (!key.contains(".local.")) {
                try {
                    oldPolicy.put(key, allPolicies.get(key));
                } catch (JSONException e) {e.printStackTrace();}
            }
        }

        //check for differences
        keys = policy.keys();
        // Only keys present in the new policy are compared. A stored key that the new policy lacks
        // does not make it new, but a new key that is absent from the filtered stored copy does.
        while(keys.hasNext()) {
            key = keys.next();
            try {
                if (!oldPolicy.has(key)) return true;
                // The != test compares references; when the objects differ, their string forms
                // decide, so equal values held as separate objects (two Strings "8") count as
                // unchanged. A JSONException on a key is printed and that key is skipped.
                if (oldPolicy.get(key) != policy.get(key)) {
                    if (!oldPolicy.getString(key).equals(policy.getString(key))) return true;
                }
            } catch (JSONException e) {e.printStackTrace();}
        }

        return false;
    }

    /**
     * Checks run in order (minimum length, minimum quality, then the trivial-password rule), and
     * the method returns false at the first failure or true if all pass. A missing required value
     * becomes -1, which disables that check, while a missing current quality becomes 0.
     */
    public static boolean checkCompliance(Context context) {
        EtpLog.info("POLICY", "Check compliance");
        String minPswLength = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.password_minimum_length");
        int
        requiredPswLength = (minPswLength != null)
                ? Integer.parseInt(minPswLength)
                : -1;

        String minPswQuality = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.minimum_password_quality");
        int
        requiredPswQuality = (minPswQuality != null)
                ? Integer.parseInt(minPswQuality)
                : -1;

        String localPswLength = SettingsStore.getString(context, "com.ixrotix.app.launcher.settings.local.password_length", null);
        int currentPswLength = (localPswLength != null) ? Integer.parseInt(localPswLength) : -1;

        String localPswQuality = SettingsStore.getString(context, "com.ixrotix.app.launcher.settings.local.password_quality", null);
        int currentPswQuality = (localPswQuality == null) ? 0 : Integer.parseInt(localPswQuality);

        EtpLog.info("POLICY", "** Checking password requirement ** \n"
                + "Quality: req/now - " + requiredPswQuality + "/" + currentPswQuality + "\n"
                + "Length: req/now - " + requiredPswLength + "/" + currentPswLength);

        // Length is enforced only when a current quality is recorded and the required length is
        // positive. Example: required 6 with a quality set fails at a recorded length of 4 and
        // also with no recorded length (-1); with a current quality of 0, length is never checked.
        if (currentPswQuality != 0 && requiredPswLength > 0) {
            if (currentPswLength == -1) {
                EtpLog.info("POLICY", "Policy failed: No current password length");
                return false;
            } else if (currentPswLength < requiredPswLength) {
                EtpLog.info("POLICY", "Policy failed: Current password length is too low ");
                return false;
            }
        }
        else {
            EtpLog.info("POLICY", "PASSED password length check: Either no minimum password length policy OR no need to check password length for unspecified password quality.");
        }

        EtpLog.info("POLICY", "PASSED password length check");

        // The comparison of quality values is left to PasswordUtil; a required value of 0 or less,
        // including the missing case -1, skips this check.
        if (requiredPswQuality > 0) {
            if (!PasswordUtil.isPasswordQualitySufficient(context, currentPswQuality, requiredPswQuality)) {
                EtpLog.info("POLICY", "Policy failed: Current password quality is lower than the server requirement.");
                return false;
            }
        }

        // The defaults differ: the server value defaults to "true" and the local flag to "false".
        // Compliance therefore fails only when the local flag is explicitly "true" and the server
        // value is absent or "true".
        String prevPasswordsLocalPolicy = SettingsStore.getString(context, "com.ixrotix.app.launcher.settings.local.password_trivial", "false");
        String prevPasswordsServerPolicy = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.trivial_password", "true");
        if (prevPasswordsServerPolicy.equals("true") && prevPasswordsLocalPolicy.equals("true")) {
            EtpLog.info("POLICY", "Policy failed: Prevent password is not allowed.");
            return false;
        }

        EtpLog.info("POLICY", "Policy verified! PASSED password length and quality check.");
        return true;
    }

    /**
     * Example: local "L" and global "G" give "\nL\n\nG"; with only one present the result is a
     * newline plus that one; with neither it is the empty string. A null local signature counts as
     * empty through TextUtils.isEmpty.
     */
    public static String appendSignature(Context context, String localSignature) {
        String globalSignature = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.email.policy.signature", "");

        //Only local signature, no global
        if (!TextUtils.isEmpty(localSignature) && TextUtils.isEmpty(globalSignature)) {
            return "\n" + localSignature;
        }
        //Only global signature, no local
        else if (TextUtils.isEmpty(localSignature) && !TextUtils.isEmpty(globalSignature)) {
            return "\n" + globalSignature;
        }
        //Both has global and local signature
        else if (!TextUtils.isEmpty(localSignature) && !TextUtils.isEmpty(globalSignature)) {
            return "\n" + localSignature + "\n\n" + globalSignature;
        }
        //Neither has signature
        else {
            return "";
        }
    }

    /**
     * Apply the given policy.
     */
    public static void applyPolicy(Context context, JSONObject policy, boolean isCustom) {
        // Receivers of the broadcast are notified only after setActivePolicies has returned.
        LauncherServiceManager.setActivePolicies(context, policy, isCustom);

        //send broadcast that policy has been applied
        Intent intent = new Intent("com.ixrotix.policy.POLICY_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Apply the given local policy.
     */
    public static void applyLocalPolicy(Context context, JSONObject policy) {
        // The policy is passed to queryBackupPolicies, and the same POLICY_CHANGED broadcast
        // follows, as in applyPolicy.
        LauncherProviderClient.queryBackupPolicies(context, policy);

        //send broadcast that policy has been applied
        Intent intent = new Intent("com.ixrotix.policy.POLICY_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the two apply methods, this sends no POLICY_CHANGED broadcast; it only forwards the
     * policy, the custom flag and the address part to setupPolicy.
     */
    public static void applyPolicyFor(Context context, JSONObject policy, boolean isCustom, String emailAddrWithoutDomain) {
        LauncherServiceManager.setupPolicy(context, policy, isCustom, emailAddrWithoutDomain);
    }

}
