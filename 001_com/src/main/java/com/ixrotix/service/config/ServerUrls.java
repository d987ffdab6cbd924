package com.ixrotix.service.config;

public class ServerUrls {

    public static String apiBaseUrl() {
        return "https://"+ServiceSettings.apiBaseHost;
    }

    /**
     * Built from apiHost rather than apiBaseHost; only checkUpgradeUrl and, through rootSecureUrl,
     * the refreshed exception URL use it.
     */
    public static String rootBaseUrl() {
        return "https://"+ServiceSettings.apiHost;
    }

    /**
     * Returns exactly rootBaseUrl(); ServiceSettings holds no separate secure host.
     */
    public static String rootSecureUrl() {
        return rootBaseUrl();
    }

    /**
     * Used only for preActivationDataUrl, which refreshUrls does not rebuild, so that URL keeps
     * the fallback host read at class load.
     */
    public static String fallbackBaseUrl() {
        return "https://"+ServiceSettings.fallbackHost;
    }

    /**
     * Starts as a fixed plain-http address and changes only when refreshExceptionUrl is called;
     * refreshUrls leaves it alone.
     */
    public static String exceptionServerUrl = "http://www.vendor.example/exception/server.php";

    public static String tipsUrl = apiBaseUrl() + "/apk/get_tips";
    public static String adsUrl = apiBaseUrl() + "/apk/get_ads";
    /**
     * A fixed host with its own port, not taken from ServiceSettings, so the lookup URLs built
     * from it change only if this field is reassigned before a refresh. It must stay declared
     * above lookupPhoneUrl, because static initializers run in text order.
     */
    public static String linkServerHost = "http://link.vendor.example:8333";
    
    public static String ackPolicyUrl = apiBaseUrl() + "/policy/ackPolicy";
    public static String activationAckPolicyUrl = apiBaseUrl() + "/policy/activationAckPolicy";
    public static String checkLicenseUrl = apiBaseUrl() + "/activation/check_license";
    public static String subscriptionUrl = apiBaseUrl() + "/bill/getSubscription";
    public static String devicePolicyUrl = apiBaseUrl() + "/activation/get_device_policy";

    public static String saveUserPreferenceUrl = apiBaseUrl() + "/activation/save_user_preference";
    public static String getUserPreferenceUrl = apiBaseUrl() + "/activation/get_user_preference";

    public static String uninstallUrl = apiBaseUrl() + "/activation/uninstall";


    public static String uploadWipeLogUrl = apiBaseUrl() + "/status/upload_wipe_log";
    public static String checkUpgradeUrl = rootBaseUrl() + "/provisioning/unified/check_upgrade";
    
    public static String domainConfigUrl = apiBaseUrl() + "/activation/v2/getdomainconfig";
    public static String saveDomainUrl = apiBaseUrl() + "/activation/savedomain";
    
    
    public static String exchangeProvisionUrl = apiBaseUrl() + "/activation/exchange_provision";
    public static String exchangeStatusUrl = apiBaseUrl() + "/activation/exchange_status";

    public static String activateUrl = apiBaseUrl() + "/activation/activate";

    public static String validatePhoneUrl = apiBaseUrl() + "/activation/validate_phone";
    public static String validateAccountUrl = apiBaseUrl() + "/activation/validate_ixrotix_account";
    public static String updateEmailOptinUrl = apiBaseUrl() + "/activation/update_email_optin";

    
    
    public static String successActivatedUrl = apiBaseUrl() +"/status/success_activated";

    public static String uploadCallLogUrl = apiBaseUrl() + "/status/uploadCallLog";
    public static String uploadStatusUrl = apiBaseUrl() + "/status/uploadStatus";
    public static String uploadAppLogUrl = apiBaseUrl() + "/status/uploadAppLog";
    public static String uploadNetworkLogUrl = apiBaseUrl() + "/status/uploadNetworkLog";
    public static String uploadSmsLogUrl = apiBaseUrl() + "/status/uploadSmsLog";


    public static String uploadCallLogTxUrl = apiBaseUrl() + "/status/uploadCallLogTx";

    
    
    
    public static String uploadPolicySettingUrl = apiBaseUrl() + "/status/uploadPolicySetting";
    
    /**
     * Ends with the query key, so the caller appends the value; appending "5551234" gives a URL
     * ending in "/link/lookup_phone?phone=5551234".
     */
    public static String lookupPhoneUrl = linkServerHost + "/link/lookup_phone?phone=";
    public static String lookupUserUrl = linkServerHost + "/link/lookup_user?user=";
    public static String roamingCallLogUrl = apiBaseUrl() + "/status/getRoamingCallLog";
    public static String networkUsageSummaryUrl = apiBaseUrl() + "/status/getNetworkUsageSummary";

    public static String inviteUrl = apiBaseUrl() + "/activation/invite";
    public static String acceptTosUrl = apiBaseUrl() + "/activation/accept_tos";

    public static String zephyrUrl = apiBaseUrl() + "/zephyr_dns/getZephyr";
    public static String domainPublicKeyUrl = apiBaseUrl() + "/xmpp/get_domain_publickey";

    public static String preActivationDataUrl = fallbackBaseUrl() + "/directory/get_pre_activation_data";

    public static String mdmWhitelistUrl = apiBaseUrl() + "/provisioning/get_mdm_whitelist";
    public static String checkMdmWhitelistUrl = apiBaseUrl() + "/provisioning/check_mdm_whitelist";

    public static String commandFetchUrl = apiBaseUrl() + "/command/fetch";

    /**
     * Only a path with no host; a caller must join it to a base URL itself, and no refresh touches
     * it.
     */
    public static String notificationPollPath = "/notification/poll";
    
    public static String mdmServiceHostUrl = apiBaseUrl() + "/zephyr_dns/getMDMServiceHost";

    /** Rebuilds the URLs from the currently configured hosts. */
    public static void refreshUrls() {
        // Each line repeats its field initializer. A new URL field must be added here as well, or
        // it keeps the host from class load. preActivationDataUrl and notificationPollPath
        // are not rebuilt here.
        tipsUrl = apiBaseUrl() + "/apk/get_tips";
        adsUrl = apiBaseUrl() + "/apk/get_ads";
        ackPolicyUrl = apiBaseUrl() + "/policy/ackPolicy";
        activationAckPolicyUrl = apiBaseUrl() + "/policy/activationAckPolicy";
        checkLicenseUrl = apiBaseUrl() + "/activation/check_license";
        subscriptionUrl = apiBaseUrl() + "/bill/getSubscription";
        devicePolicyUrl = apiBaseUrl() + "/activation/get_device_policy";

        saveUserPreferenceUrl = apiBaseUrl() + "/activation/save_user_preference";
        getUserPreferenceUrl = apiBaseUrl() + "/activation/get_user_preference";

        uninstallUrl = apiBaseUrl() + "/activation/uninstall";


        uploadWipeLogUrl = apiBaseUrl() + "/status/upload_wipe_log";
        // Rebuilt from rootBaseUrl, so in this method a change to apiHost reaches only this URL.
        checkUpgradeUrl = rootBaseUrl() + "/provisioning/unified/check_upgrade";

        domainConfigUrl = apiBaseUrl() + "/activation/v2/getdomainconfig";
        saveDomainUrl = apiBaseUrl() + "/activation/savedomain";


        exchangeProvisionUrl = apiBaseUrl() + "/activation/exchange_provision";
        exchangeStatusUrl = apiBaseUrl() + "/activation/exchange_status";

        activateUrl = apiBaseUrl() + "/activation/activate";

        validatePhoneUrl = apiBaseUrl() + "/activation/validate_phone";
        validateAccountUrl = apiBaseUrl() + "/activation/validate_ixrotix_account";
        updateEmailOptinUrl = apiBaseUrl() + "/activation/update_email_optin";

        successActivatedUrl = apiBaseUrl() +"/status/success_activated";

        uploadCallLogUrl = apiBaseUrl() + "/status/uploadCallLog";
        uploadStatusUrl = apiBaseUrl() + "/status/uploadStatus";
        uploadAppLogUrl = apiBaseUrl() + "/status/uploadAppLog";
        uploadNetworkLogUrl = apiBaseUrl() + "/status/uploadNetworkLog";
        uploadSmsLogUrl = apiBaseUrl() + "/status/uploadSmsLog";


        uploadCallLogTxUrl = apiBaseUrl() + "/status/uploadCallLogTx";

        uploadPolicySettingUrl = apiBaseUrl() + "/status/uploadPolicySetting";

        // Re-concatenating linkServerHost changes nothing unless that field was reassigned since
        // class load.
        lookupPhoneUrl = linkServerHost + "/link/lookup_phone?phone=";
        lookupUserUrl = linkServerHost + "/link/lookup_user?user=";
        roamingCallLogUrl = apiBaseUrl() + "/status/getRoamingCallLog";
        networkUsageSummaryUrl = apiBaseUrl() + "/status/getNetworkUsageSummary";

        inviteUrl = apiBaseUrl() + "/activation/invite";
        acceptTosUrl = apiBaseUrl() + "/activation/accept_tos";

        zephyrUrl = apiBaseUrl() + "/zephyr_dns/getZephyr";

        commandFetchUrl = apiBaseUrl() + "/command/fetch";
        mdmServiceHostUrl = apiBaseUrl() + "/zephyr_dns/getMDMServiceHost";
        
        domainPublicKeyUrl = apiBaseUrl() + "/xmpp/get_domain_publickey";

        mdmWhitelistUrl = apiBaseUrl() + "/provisioning/get_mdm_whitelist";
        checkMdmWhitelistUrl = apiBaseUrl() + "/provisioning/check_mdm_whitelist";
    }

    /**
     * Points the exception endpoint at https on apiHost with the path /exception/exception; until
     * this runs, the initial plain-http value stays in use.
     */
    public static void refreshExceptionUrl() {
        exceptionServerUrl = rootSecureUrl() + "/exception/exception";
    }
}
