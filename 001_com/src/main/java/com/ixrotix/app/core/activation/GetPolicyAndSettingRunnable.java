/*
 * Fetches what activation needs from the server and screens the device against policy before
 * FinishActivationRunnable runs. run() fills the shared ActivationData request and fetches the
 * XMPP configuration, then the email-info policy and subscription, which it stores in
 * ActivationManager. It evaluates four device checks from the policy and finally fetches the
 * settings backup. Failures go through onError with codes 40 to 44, and the end of the successful
 * path also goes through onError, with code -1. Thread.interrupted() is polled between steps;
 * because each call clears the flag, an interrupt is acted on only by the first poll that sees it.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;

import ixrotix.ics.CryptoUtil;
import com.ixrotix.policy.Policy;
import ixrotix.util.ActivationClient;
import ixrotix.util.EmailAccount;
import ixrotix.util.EmailSetup;
import ixrotix.util.ErrorCodeMapper;
import ixrotix.util.EtpLog;
import ixrotix.util.PolicyChecks;
import ixrotix.util.ServerApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPolicyAndSettingRunnable implements Runnable {
    private Context context;
    private InstallListener callback;
    /**
     * policy holds the email-info JSON, subscription the subscription JSON and updatedSubscription
     * the settings backup. All three are handed to ActivationManager for FinishActivationRunnable.
     */
    private  JSONObject subscription,policy,updatedSubscription;
    public GetPolicyAndSettingRunnable(Context context, InstallListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onGetPolicyAndSettingsStart();
        EmailAccount deviceInfo = ActivationManager.getInstance(context).getAccountInfo();
        String hostType = EmailSetup.hostTypeToString(deviceInfo.hostType);
        ActivationData requestInfo = ActivationData.getInstance();
        // Email and host type (as a string) come from the account chosen earlier. The domain,
        // deviceId and privateKey used below must already be set in the shared request.
        requestInfo.requestData.email = deviceInfo.username;
        requestInfo.requestData.hostType = hostType;

        Policy.checkCompliance(context);

        // The private key string is parsed before the call. A null result leads to error 40 in the
        // final else-if.
        requestInfo.responseData = ActivationClient.fetchXmppConfig(context, requestInfo.requestData.domain,
                requestInfo.requestData.deviceId, CryptoUtil.parsePrivateKey(requestInfo.requestData.privateKey));

        // If the fetch succeeded but the thread was interrupted, neither branch reports anything.
        if (requestInfo.responseData != null && !Thread.interrupted()) {

            policy = ServerApi.fetchEmailInfo(context, requestInfo.requestData.email, null);
            // Only the subscription fetch is inside a try. An exception there leaves subscription
            // null, which the check below turns into error 40.
            try {
                subscription = ServerApi.fetchSubscription(context, requestInfo.requestData.email);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EtpLog.verbose("GetPolicyAndSettingRunnable", "Get Subscription done");

            if (policy == null || subscription == null) {
                if (!Thread.interrupted()) {
                    callback.onError(40, context.getString(ErrorCodeMapper.getErrorMessageResId(40)));
                }
            } else if (!Thread.interrupted()) {

                // Results are stored before the policy string is parsed, so they stay in
                // ActivationManager even if a later check aborts.
                callback.onPolicyProgress();
                ActivationManager.getInstance(context).setCollectedInfo(policy);
                ActivationManager.getInstance(context).setAccountJson(subscription);

                JSONObject policies = null;
                try {
                    // The policy field is itself a JSON string nested in the response and is
                    // parsed a second time. A missing field or malformed JSON reports error 40.
                    policies = new JSONObject(policy.getString("policy"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!Thread.interrupted()) {
                        callback.onError(40, context.getString(ErrorCodeMapper.getErrorMessageResId(40)));
                    }
                    return;
                }
                // Each check reads an action: "warn" only logs, "wipe" reports an error code and
                // stops, and any other value does nothing. The debugger and root checks default to
                // "warn"; the app and IME checks default to "do_nothing".
                String actionDebuggerOn = "warn";
                if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_debugger")) {
                    try {
                        actionDebuggerOn = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_debugger");
                        EtpLog.info("GetPolicyAndSettingRunnable", "actionDebuggerOn:" + actionDebuggerOn);
                    } catch (JSONException e) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "no wipeOnDebugger policy");
                    }
                }
                // check for adb enabled
                if (PolicyChecks.isAdbEnabled(context)) {
                    if (actionDebuggerOn.equals("warn")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WARN_USER");
                    }
                    if (actionDebuggerOn.equals("wipe")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WIPE_ETP");
                        if (!Thread.interrupted()) {
                            callback.onError(41, context.getString(ErrorCodeMapper.getErrorMessageResId(41)));
                            return;
                        }
                    }
                }
                EtpLog.info("GetPolicyAndSettingRunnable", "checking root");

                String actionRooted = "warn";
                if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_rooted")) {
                    try {
                        actionRooted = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_rooted");
                        EtpLog.info("GetPolicyAndSettingRunnable", "actionRooted:" + actionRooted);
                    } catch (JSONException e) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "no wipeOnDebugger policy");
                    }
                }
                // The root check follows the debugger check and reports error 42 on "wipe".
                if (PolicyChecks.isCompromised(context)) {
                    if (actionRooted.equals("warn")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WARN_USER");

                    }
                    if (actionRooted.equals("wipe") && !Thread.interrupted()) {
                        callback.onError(42, context.getString(ErrorCodeMapper.getErrorMessageResId(42)));
                        return;
                    }
                }
                EtpLog.info("GetPolicyAndSettingRunnable", "checking blacklist");
                String actionAppBlacklist = "do_nothing";
                String appBlacklist = "[]";
                // Action and list are read in one try. If the action is present but the list key
                // is missing, the action keeps its read value while the list stays "[]".
                if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist")) {
                    try {
                        actionAppBlacklist = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist");
                        appBlacklist = policies.getString("com.ixrotix.app.launcher.policy.app_blacklist");
                        EtpLog.info("GetPolicyAndSettingRunnable", "actionAppBlacklist:" + actionAppBlacklist);
                    } catch (JSONException e) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "no wipeOnAppBlacklist policy");
                    }
                }
                // The check runs even without a policy entry, using "[]". A non-empty result with
                // "wipe" reports error 43, naming the found apps in the message.
                ArrayList<String> resultAppList = PolicyChecks.findInstalledBlacklistedApps(context, appBlacklist);
                if (resultAppList.size() > 0) {
                    if (actionAppBlacklist.equals("warn")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WARN_USER");
                    }

                    if (actionAppBlacklist.equals("wipe")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WIPE_ETP");
                        if (!Thread.interrupted()) {
                            callback.onError(43, context.getString(ErrorCodeMapper.getErrorMessageResId(43), resultAppList.toString()));
                            return;
                        }
                    }

                }
                EtpLog.info("GetPolicyAndSettingRunnable", "checking ime");

                String actionImeWhitelist = "do_nothing";
                String imeWhitelist = "[]";
                if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_ime")) {
                    try {
                        actionImeWhitelist = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_ime");
                        imeWhitelist = policies.getString("com.ixrotix.app.launcher.policy.ime_whitelist");
                        EtpLog.info("GetPolicyAndSettingRunnable", "actionIME:" + actionImeWhitelist);
                    } catch (JSONException e) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "no wipeOnImeWhitelist policy");
                    }
                }

                // This check takes a whitelist of allowed IMEs rather than a blacklist; "wipe"
                // reports error 44.
                if (PolicyChecks.isImeForbidden(context, imeWhitelist)) {
                    if (actionImeWhitelist.equals("warn")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WARN_USER");
                    }
                    if (actionImeWhitelist.equals("wipe")) {
                        EtpLog.info("GetPolicyAndSettingRunnable", "EtpPolicyKey.PolicyAction.WIPE_ETP");
                        if (!Thread.interrupted()) {
                            callback.onError(44, context.getString(ErrorCodeMapper.getErrorMessageResId(44)));
                            return;
                        }
                    }
                }

                if (!Thread.interrupted()) {
                    callback.onSettingsProgress();

                    // The settings backup is optional: a null result is not stored, and
                    // FinishActivationRunnable then skips restoring it.
                    updatedSubscription = ServerApi.fetchSettingsBackup(context, requestInfo.requestData.email);
                    if (updatedSubscription != null) {
                        ActivationManager.getInstance(context).setPolicyJson(updatedSubscription);
                    }

                    if (!Thread.interrupted()) {
                        // Code -1 with a null message marks that every step passed.
                        callback.onError(-1, null);
                    }
                }
            }
        } else if (requestInfo.responseData == null) {
            // Reached only when the XMPP configuration fetch returned null; the interrupt flag is
            // not checked on this path.
            callback.onError(40, context.getString(ErrorCodeMapper.getErrorMessageResId(40)));
        }
    }
}
