/*
 * Completes device activation from the data that earlier steps left in ActivationData and
 * ActivationManager. run() builds and stores a random key block, saves server and account
 * settings, and passes the mail account to the email app's setup activity. It then asks the agent
 * service for a status upload and posts an encrypted activation notice. It also registers
 * InitDoneReceiver2 for INIT_DONE broadcasts. That receiver, ExchangePolicyReceiver and
 * InitDoneTimeoutHandler reach back into this object's package-private context, listener,
 * receivers, filter and timeoutHandler to finish the hand-off, so those fields are state shared by
 * the four classes.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import com.ixrotix.app.core.EtpPicker;
import com.ixrotix.policy.Policy;
import com.ixrotix.providers.EtpKeyProvider;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.config.ServerUrls;
import ixrotix.ServiceNames;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivationUtil;
import ixrotix.util.EmailAccount;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpLog;
import ixrotix.util.HostType;
import ixrotix.util.HttpUtil;
import ixrotix.util.SettingsSync;
import ixrotix.util.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishActivationRunnable implements Runnable {
    Context context;
    StatusListener statusCallback;

    ActivationData session;
    EmailAccount deviceInfo;
    /**
     * keyLength and markerLength set the size of the block that buildKeyBlock returns to
     * prepareKeys.
     */
    private final int keyLength = 32;
    /**
     * Header size, and also the value written into the first two bytes of every block.
     */
    private final int headerLength = 2;
    private final int markerLength = 2;
    private final int tagLength = 2;
    /**
     * InitDoneReceiver2 sets this once the second INIT_DONE arrives, and ExchangePolicyReceiver
     * sets it back to null when the wait ends.
     */
    Handler timeoutHandler;
    IntentFilter initDoneFilter = new IntentFilter("com.ixrotix.intent.action.INIT_DONE");
    IntentFilter policyChangedFilter = new IntentFilter("com.ixrotix.policy.EXCHANGE_POLICY_CHANGED");
    /**
     * Both receivers hold this instance so they can unregister each other and reach the listener.
     * initDoneReceiver is registered in startHostSetup; policyChangedReceiver is registered only
     * after two INIT_DONE broadcasts.
     */
    final BroadcastReceiver initDoneReceiver = new InitDoneReceiver2(FinishActivationRunnable.this);
    final BroadcastReceiver policyChangedReceiver = new ExchangePolicyReceiver(FinishActivationRunnable.this);
    public FinishActivationRunnable(Context appContext, StatusListener statusCallback) {
        this.context = appContext;
        this.statusCallback = statusCallback;
        // GetPolicyAndSettingRunnable fills responseData and part of requestData on this shared
        // object before this runnable reads them.
        this.session = ActivationData.getInstance();
        this.deviceInfo = ActivationManager.getInstance(context).getAccountInfo();
    }

    @Override
    public void run() {
        // onFinished is reported before any work, including on the already-activated path.
        statusCallback.onFinished();

        // An already activated device skips all setup and reports status 60 instead.
        if (AccountStatus.isActivated(context)) {
            statusCallback.onStatusChanged(60);
            return;
        }

        prepareKeys();

        // This must come before the lookups below, because saveAllSettings inside it writes the
        // etp_uuid and etp_device_aes_key values that this method reads back.
        startHostSetup();

        sendStatusUpload(context);

        String etp_uuid = SettingsStore.getString(this.context, "com.ixrotix.app.launcher.etp_uuid", "");
        JSONObject dataUid = new JSONObject();
        try {
            dataUid.put("uuid", etp_uuid);
            // The notice carries the stored uuid and the current time in milliseconds since the
            // epoch.
            dataUid.put("last_activated", System.currentTimeMillis());

        } catch (JSONException e) {
            // A JSON failure is only printed, so the post still goes out with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        String aesKeyEncponder64= SettingsStore.getString(this.context, "com.ixrotix.app.etp_device_aes_key", null);
        byte[] aesKey= Base64.decode(aesKeyEncponder64, Base64.DEFAULT);
        // The stored Base64 AES key is decoded to raw bytes for the encrypted post. The uuid is
        // passed alongside, with two 60000 ms timeouts.
        HttpUtil.postEncryptedWithTimeouts(ServerUrls.successActivatedUrl, dataUid, aesKey, etp_uuid, 60000, 60000);
        EtpLog.info("FinishActivationRunnable", "POST_ACTIVATED_URL finished");

    }

    /**
     * Syncs the Exchange account and records the account's appTag as the device id. It then stores
     * a fresh hex-encoded key block with the server's domain public key and calls
     * EtpKeyProvider.login.
     */
    private void prepareKeys() {
        ixrotix.util.ExchangeSyncUtil.syncExchangeAccount(this.context);
        new AppPreferences(this.context).setDeviceId(deviceInfo.appTag);
        ActivationResult result = session.responseData;

        //Build secret key
        String aesKey = StringUtil.toHex(buildKeyBlock(keyLength, markerLength));
        EtpKeyProvider.saveCredentials(context, aesKey, "", result.domainPublicKey);
        EtpKeyProvider.login(context, "", false, null);
    }

    /**
     * Builds key block. The first 2 bytes are a header, then one byte per slot holds the shuffled
     * position of a key element (-1 for unused slots). All other bytes are just random.
     */
    private byte[] buildKeyBlock(int keyLength, int markerCount) {
        // The size is markerLength*markerCount*keyLength+headerLength. For prepareKeys' call with
        // 32 and 2, that is 2*2*32+2 = 130 bytes, which becomes a 260-character hex string.
        byte[] keyBlock = new byte[markerLength * markerCount * keyLength + headerLength];

        //Write header bytes
        keyBlock[0] = headerLength;
        keyBlock[1] = headerLength;
        SecureRandom random = new SecureRandom();
        int[] keyPositions = shuffleMapping(keyLength, markerCount);
        // Bytes 2..65 copy the 64-entry mapping, where each -1 becomes the byte 0xFF and positions
        // 0..31 fit in one byte. Bytes 66..129 are filled from SecureRandom one byte at a time.
        for (int i = headerLength; i < keyBlock.length; i++) {
            if (i < keyPositions.length + headerLength) {
                keyBlock[i] = (byte) keyPositions[i - headerLength];
            } else {
                byte[] randomBytes = new byte[1];
                random.nextBytes(randomBytes);
                keyBlock[i] = randomBytes[0];
            }
        }
        return keyBlock;
    }

    /**
     * Returns keyLength*tagLength slots in which each value 0..keyLength-1 sits in exactly one
     * randomly chosen slot and every other slot stays -1. For example, with 32 and 2, 32 of the 64
     * slots hold distinct values.
     */
    private int[] shuffleMapping(int keyLength, int tagLength) {
        int[] mapping = new int[keyLength * tagLength];
        ArrayList<Integer> keys = new ArrayList<Integer>();
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < keyLength * tagLength; i++) {
            if (i < keyLength) {
                values.add(i);
            }
            keys.add(i);
            mapping[i] = -1;
        }
        SecureRandom random = new SecureRandom();
        // Each round removes one free slot and one unplaced value at random, so the loop runs
        // keyLength times and no slot or value is used twice. remove(int) removes by index and
        // returns the stored slot number, which then indexes mapping.
        while (!values.isEmpty()) {
            int randomKey = random.nextInt(keys.size());
            int randomValue = random.nextInt(values.size());
            mapping[keys.remove(randomKey)] = values.remove(randomValue);
        }
        return mapping;
    }

    /**
     * Saves the IMSI, account type, current screen-off timeout and request uuid. startHostSetup
     * calls it before saveAllSettings.
     */
    private void storeDeviceSettings() {
        AppPreferences prefs = new AppPreferences(context);
        prefs.savePhoneImsi();
        prefs.setAccountType(session.requestData.accountType);
        // 15000 ms is kept when the system screen-off setting cannot be read.
        int timeOut = 15000;
        try {
            timeOut = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.setPersonalScreenTimeout(timeOut);
        SecureSharedPreferences uuidPrefs = new SecureSharedPreferences(context, "uuid_preferences",
                Context.MODE_PRIVATE);
        uuidPrefs.edit().putString("uuid", session.requestData.uuid).commit();
    }

    /**
     * Copies the server's activation result and the request data into local settings: XMPP
     * connection details, the device private and AES keys, and the account identity. It then
     * applies policy and restores settings that GetPolicyAndSettingRunnable collected.
     */
    private void saveAllSettings() {
        ActivationResult result = session.responseData;
        AccountInfo info = session.requestData;
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_host", result.xmppHost);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_port", result.xmppPort);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_user", result.xmppUser);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_password", result.xmppPassword);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_link", result.xmppHost);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_link_password", result.xmppLinkPassword);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_user_pubsub", result.xmppUserPubsubNode);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_xmpp_pubsub_service", result.xmppPubsubService);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.com.launcher.etp_xmpp_node", result.xmppNode);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_link_user_password", info.password);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_phone_imsi", result.subscriberId);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.oemkey", ActivationUtil.getDivideStatus(context));
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.etp_device_private_key", info.privateKey);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.etp_device_aes_key", result.deviceAesKey);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_account_phone", info.phone);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_account_phone", info.phone);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_uuid", info.uuid);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.etp_account_email", info.email);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.account_type", info.accountType);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.etp_domain_public_key", result.domainPublicKey);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.launcher.host_type", info.hostType);

        if (EnterpriseProxy.isAvailable(this.context)) {
            String[] listFromService = EnterpriseProxy.getStringList(this.context);
            if (listFromService != null) {
                // Domains are joined as "|(a.com)|(b.com)|", so each entry is bracketed and
                // delimited on both sides. An empty list stores just "|", and a null list stores
                // nothing.
                String value = "|";
                for (String domain : listFromService) {
                    value = value + "(" + domain + ")|";
                }

                SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.launcher.whitelistfromservice", value);

            }
        }
        // Policy is applied from the email-info JSON passed to setCollectedInfo. The settings
        // backup (setPolicyJson) and the subscription (setAccountJson) follow, and each is skipped
        // when null.
        Policy.applyPolicyFor(context, ActivationManager.getInstance(context).getCollectedInfo(), true, null);
        JSONObject backupjsObject = ActivationManager.getInstance(context).getPolicyJson();
        if (backupjsObject != null) {
            SettingsSync.restoreSettings(context, backupjsObject);
        }

        JSONObject jsonSubcrip = ActivationManager.getInstance(context).getAccountJson();
        if (jsonSubcrip != null) {
            SettingsStore.put(this.context, SettingsScope.LOCAL, "com.ixrotix.subscription", jsonSubcrip.toString());
        }
    }

    /**
     * Passes an Exchange or Lotus Traveler account to the email app's SaveSettingsFromCore
     * activity through intent extras. Before that, it flags in secure preferences whether the host
     * is m.google.com and whether the host type is Lotus Traveler.
     */
    private void launchExchangeSetup() {
        EtpLog.verbose("FinishActivationRunnable", "Step 7");
        SecureSharedPreferences securedPreference = new SecureSharedPreferences(context, "preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = securedPreference.newEditor();
        // Each putBoolean is committed on its own. Because equals is called on exchangeHost, that
        // value must be non-null here.
        editor.putBoolean("gmail", deviceInfo.exchangeConfig.exchangeHost.equals("m.google.com")).commit();
        editor.putBoolean("lotus", deviceInfo.hostType == HostType.LOTUS_TRAVELER).commit();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The first ComponentName argument, EtpPicker.defaultPackageAlias, names the package that
        // receives this explicit intent.
        intent.setComponent(new ComponentName(EtpPicker.defaultPackageAlias, "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));
        intent.putExtra("email", deviceInfo.exchangeConfig.emailAddress);
        intent.putExtra("password", deviceInfo.exchangeConfig.exchangePassword);
        intent.putExtra("deviceId", deviceInfo.appTag);
        intent.putExtra("sslRequired", deviceInfo.exchangeConfig.useSsl);
        intent.putExtra("trustCertificates", deviceInfo.exchangeConfig.acceptAllSslCerts);
        intent.putExtra("userName", deviceInfo.exchangeConfig.exchangeUser);
        intent.putExtra("host", deviceInfo.exchangeConfig.exchangeHost);
        intent.putExtra("easProtocolVersion", deviceInfo.exchangeConfig.easProtocolVersion);
        intent.putExtra("mEtpCheckFrequency", deviceInfo.exchangeConfig.checkFrequency);
        intent.putExtra("mEtpSyncWindow", deviceInfo.exchangeConfig.syncWindow);
        intent.putExtra("mEtpDefault", deviceInfo.exchangeConfig.defaultAccount);
        intent.putExtra("mEtpNotify", deviceInfo.exchangeConfig.notificationEnabled);
        intent.putExtra("mEtpSyncContacts", deviceInfo.exchangeConfig.syncContacts);
        intent.putExtra("mEtpSyncCalendar", deviceInfo.exchangeConfig.syncCalendar);
        intent.putExtra("mEtpSyncTasks", deviceInfo.exchangeConfig.syncTasks);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_address", deviceInfo.exchangeConfig.exchangeHost);
        // Exchange accounts always record port 443, whereas the IMAP and POP3 paths take the
        // configured port.
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_port", 443);

        context.startActivity(intent);
    }

    /**
     * Uses the same explicit intent as the Exchange path but passes store and SMTP URIs with fixed
     * defaults: delete on server, check frequency 15, default account, notifications on, and no
     * contact, calendar or task sync.
     */
    private void launchImapSetup() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(EtpPicker.defaultPackageAlias, "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));
        intent.putExtra("email", deviceInfo.username);
        intent.putExtra("deviceId", deviceInfo.appTag);
        intent.putExtra("storeUri", deviceInfo.imapConfig.getStoreUri());
        intent.putExtra("senderUri", deviceInfo.imapConfig.smtpSettings.getSmtpUri());
        intent.putExtra("deleteOnServer", true);
        intent.putExtra("mEtpCheckFrequency", 15);
        intent.putExtra("mEtpDefault", true);
        intent.putExtra("mEtpNotify", true);
        intent.putExtra("mEtpSyncContacts", false);
        intent.putExtra("mEtpSyncCalendar", false);
        intent.putExtra("mEtpSyncTasks", false);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_address", deviceInfo.imapConfig.server);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_port", deviceInfo.imapConfig.port);
        context.startActivity(intent);
    }

    /**
     * Same as the IMAP path, except the store URI comes from the POP3 config and deleteOnServer
     * follows its deleteFromServer flag.
     */
    private void launchPop3Setup() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(EtpPicker.defaultPackageAlias, "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));
        intent.putExtra("email", deviceInfo.username);
        intent.putExtra("deviceId", deviceInfo.appTag);
        intent.putExtra("storeUri", deviceInfo.pop3Config.getStoreUri());
        intent.putExtra("senderUri", deviceInfo.pop3Config.smtpSettings.getSmtpUri());
        intent.putExtra("deleteOnServer", deviceInfo.pop3Config.deleteFromServer);
        intent.putExtra("mEtpCheckFrequency", 15);
        intent.putExtra("mEtpDefault", true);
        intent.putExtra("mEtpNotify", true);
        intent.putExtra("mEtpSyncContacts", false);
        intent.putExtra("mEtpSyncCalendar", false);
        intent.putExtra("mEtpSyncTasks", false);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_address", deviceInfo.pop3Config.server);
        SettingsStore.put(context, SettingsScope.LOCAL, "com.ixrotix.mdm.server_port", deviceInfo.pop3Config.port);
        context.startActivity(intent);
    }

    /**
     * Registers for INIT_DONE before the setup activity is started, so no broadcast sent after
     * that point is missed. InitDoneReceiver2 waits for two of them.
     */
    private void startHostSetup() {
        context.registerReceiver(initDoneReceiver, initDoneFilter);

        storeDeviceSettings();

        saveAllSettings();

        // EXCHANGE and LOTUS_TRAVELER share the Exchange path. AUTO is rejected with
        // IllegalStateException, and by then the settings have already been saved and the
        // INIT_DONE receiver registered.
        switch (deviceInfo.hostType) {
            case EXCHANGE:
                launchExchangeSetup();
                break;
            case LOTUS_TRAVELER:
                launchExchangeSetup();
                break;
            case AUTO:
                throw new IllegalStateException("hostType == auto");
            case IMAP:
                launchImapSetup();
                break;
            case POP3:
                launchPop3Setup();
                break;
        }
    }

    /**
     * Starts EtpAgentService, in the package named by ServiceNames.primaryName, with the
     * STATUS_UPLOAD action.
     */
    private void sendStatusUpload(Context appContext) {
        Intent intent = new Intent("com.ixrotix.service.STATUS_UPLOAD");
        intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.service.EtpAgentService"));
        appContext.startService(intent);
    }


}
