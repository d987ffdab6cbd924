package com.ixrotix.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;

import com.ixrotix.service.config.LauncherSettings;
import com.ixrotix.service.status.AdbObserver;
import com.ixrotix.service.status.AdminObserver;
import com.ixrotix.service.status.AppObserver;
import com.ixrotix.service.status.BluetoothObserver;
import com.ixrotix.service.status.CallObserver;
import com.ixrotix.service.status.ImeObserver;
import com.ixrotix.service.status.KeyObserver;
import com.ixrotix.service.status.NetworkStateObserver;
import com.ixrotix.service.status.TelephonyObserver;

import ixrotix.alert.CoreCommands;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivationAgent;
import ixrotix.util.EnterpriseProxy;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResources;
import ixrotix.util.WrappedException;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The device-management agent. It holds the link to the management server (MdmConnection), acts on
 * the commands fetched over it and on the intents other parts send (status upload, policy restore,
 * MDM actions, key backup), and watches the device state through its observers.
 */
public class EtpAgentService extends Service {

    static final String TAG = "MDM - EtpAgentService";

    static AlarmManager alarmManager;
    static Thread pendingThread;

    LauncherSettings deviceCredentials;
    boolean mobileConnected;
    /** Hash of the last package list uploaded (PackageUploader). */
    String pendingValue = "";

    TelephonyObserver telephonyObserver;
    CallObserver callObserver;
    AdminObserver adminObserver;
    KeyObserver keyObserver;
    NetworkStateObserver networkStateObserver;

    private AdbObserver adbObserver;
    private BluetoothObserver bluetoothObserver;
    private AppObserver appObserver;
    private ImeObserver imeObserver;
    private boolean observing;

    private ConnectionReceiver connectionReceiver;
    private SimStateReceiver simStateReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private ServiceReceiver serviceReceiver;
    private ActivationAgent activationAgent;
    private final AgentBinder binder = new AgentBinder(this);

    /** Starts the agent and, if asked, binds to it through EtpAgentManager. */
    public static void initialize(Context context, boolean bind) {
        EtpAgentManager.init(context, bind);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EtpLog.debug(TAG, "onCreate()");
        deviceCredentials = new LauncherSettings(this);
        activationAgent = new ActivationAgent(this);
        telephonyObserver = new TelephonyObserver(this);
        callObserver = new CallObserver(this);
        adminObserver = new AdminObserver(this);
        keyObserver = new KeyObserver(this);
        networkStateObserver = new NetworkStateObserver();
        adbObserver = new AdbObserver(this);
        bluetoothObserver = new BluetoothObserver(this);
        appObserver = new AppObserver(this);
        imeObserver = new ImeObserver(this);
        startObservers();

        connectionReceiver = new ConnectionReceiver(this, this);
        simStateReceiver = new SimStateReceiver(this, this);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        serviceReceiver = new ServiceReceiver(this);
        registerReceiver(serviceReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

        // root detection (PolicyChecks) reads the integrity results only on an activated device
        if (deviceCredentials.isAccountTypeSet()) new Thread(new IntegrityChecker(this), "IntegrityChecker").start();
        new KeyRestoreThread(this).start();
        if (deviceCredentials.isRegistered()) MdmConnection.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        EtpLog.info(TAG, "onStartCommand " + action);
        if ("com.ixrotix.service.INIT_XMPP".equals(action)) {
            MdmConnection.start(this);
        } else if ("com.ixrotix.service.STATUS_UPLOAD".equals(action)) {
            uploadStatus();
        } else if ("com.ixrotix.service.RESTORE_POLICY_FROM_SERVER_ACTION".equals(action)) {
            restorePolicies(intent.getStringExtra("policylog_id"), false);
        } else if ("com.ixrotix.service.MDM_SERVICE_ACTION".equals(action)) {
            try {
                executeCommand(new JSONObject(intent.getStringExtra("com.ixrotix.mdm.action_json")));
            } catch (Exception e) {
                EtpLog.warnWithThrowable(TAG, "bad MDM action", e);
            }
        } else if ("com.ixrotix.intent.action.START_KEYBACKUP_THREAD".equals(action)) {
            new KeyRestoreThread(this).start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        shutUp();
        super.onDestroy();
    }

    /**
     * Acts on one command of the server or of an MDM client: {"command": name, "value": text}.
     * policy_update and status_upload are the agent's own; any other name is a core command
     * (ixrotix.alert.CoreCommands) and goes to EtpCoreCommandReceiver.
     */
    void executeCommand(JSONObject command) {
        if (command == null) return;
        String name = command.optString("command", "");
        String value = command.optString("value", "");
        EtpLog.info(TAG, "command: " + name);
        if (name.equals("policy_update")) {
            restorePolicies(value, false);
        } else if (name.equals("status_upload")) {
            uploadStatus();
        } else if (name.length() > 0) {
            CoreCommands.sendCommand(this, name, value);
        }
    }

    private void restorePolicies(String policyLogId, boolean signalLatch) {
        new PolicyRestoreThread(this, "PolicyRestoreThread", this, deviceCredentials.getAccountEmail(),
                policyLogId, signalLatch).start();
    }

    /** Uploads the device status and traffic with the device's AES key (none before activation). */
    void uploadStatus() {
        String keyText = SettingsStore.getString(this, "com.ixrotix.app.etp_device_aes_key", null);
        byte[] aesKey = keyText == null ? null : Base64.decode(keyText, Base64.DEFAULT);
        if (aesKey == null) {
            EtpLog.info(TAG, "status upload ignored, no device key");
            return;
        }
        new StatusUploadThread(this, deviceCredentials.getUuid(), true, deviceCredentials.getAccountEmail(), aesKey,
                SettingsStore.getString(this, "com.ixrotix.app.launcher.etp_config_id", ""),
                deviceCredentials.getXmppUser(), true, true).start();
    }

    String activatePhone(String phoneNumber, String countryCode, String domain, String password,
                         int validationType, boolean isTablet) {
        try {
            return activationAgent.activatePhone(countryCode, phoneNumber, domain, password,
                    deviceCredentials.getAccountEmail(), validationType, isTablet, Build.MODEL, "",
                    Locale.getDefault().toString(), divideStatus(), "",
                    ThemeResources.getThemePackageName(this));
        } catch (WrappedException e) {
            EtpLog.warnWithThrowable(TAG, "activatePhone failed", e);
            return null;
        }
    }

    /** The divide system service's status, as the activation reports it (ActivationUtil.getDivideStatus). */
    private String divideStatus() {
        return EnterpriseProxy.isAvailable(this) ? EnterpriseProxy.getString(this) : "no divide system service";
    }

    boolean validatePhoneAndConnect(String activationCode, String secureKey) {
        boolean valid = activationAgent.validatePhoneActivation(activationCode, secureKey);
        if (valid) MdmConnection.start(this);
        return valid;
    }

    private void startObservers() {
        if (observing) return;
        adbObserver.register();
        bluetoothObserver.register();
        appObserver.register();
        imeObserver.register();
        observing = true;
    }

    void stopObservers() {
        if (!observing) return;
        observing = false;
        adbObserver.unregister();
        bluetoothObserver.unregister();
        appObserver.unregister();
        imeObserver.unregister();
    }

    /** Stops the link, the observers and the receivers, and then the service. */
    void shutUp() {
        EtpLog.info(TAG, "shutUp()");
        MdmConnection.stop(this);
        pendingThread = null;
        stopObservers();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            unregisterReceiver(simStateReceiver);
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(serviceReceiver);
            connectionReceiver = null;
        }
        stopSelf();
    }
}
