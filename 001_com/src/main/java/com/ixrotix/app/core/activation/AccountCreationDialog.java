/*
 * Runs a non-cancelable progress dialog that walks a new account through activation: checking the
 * mail server settings, confirming the phone number, loading and enforcing server policies,
 * creating and saving a local key, then storing the activation results and opening the mail app's
 * settings screen. The constructor binds to an account-checking service that validateAccount
 * queries, and setup() must supply the account data before startVerification() starts one of two
 * worker threads, chosen by setupInfo.enabled. The step methods block on network calls and
 * Thread.sleep, and the ones that report an outcome do so only by posting Messages to the handler
 * fields, with arg1 0 for success and -1 for failure. All steps share state through the instance
 * fields, chiefly setupInfo, accountData, validationResults and the policy data that loadPolicies
 * fetches and storeSettings later writes out.
 */
package com.ixrotix.app.core.activation;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.core.EtpPicker;
import com.ixrotix.providers.EtpKeyProvider;
import com.ixrotix.service.PhoneNumberConfirmer;
import com.ixrotix.service.SmsReceiver;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCreationDialog extends Dialog {

    static String TAG = "CreateAccountDialog";

    /**
     * Supplies requestData (key pair, uuid, email, account and host type) to phone confirmation,
     * policy loading and storage, and responseData to key saving and storage. The constructor and
     * setup leave it null, so it must be set before any of those steps runs.
     */
    ActivationData accountData = null;

    /**
     * Set by setup(). Its enabled flag chooses between trying every discovered candidate config
     * and validating the single config it already holds, and on success the verify methods write
     * the winning config back into it.
     */
    ixrotix.util.EmailAccount setupInfo = null;

    /**
     * Holds the candidate Exchange, POP3 and IMAP config arrays. The verify methods read these
     * arrays' lengths when setupInfo.enabled is false, so the matching array must be non-null by
     * then.
     */
    ixrotix.util.DomainInfo validationResults = new ixrotix.util.DomainInfo();

    Context context;

    /**
     * Queried by validateAccount; while it is null that method makes no remote call and returns
     * its initial result.
     */
    com.ixrotix.app.email.service.IAccountCheckingService checkService;

    private String phoneNumber;

    private String accountName;

    /**
     * When true, validateAccount retries a failed secure check once with certificate trust
     * switched on; it is also handed to the phone confirmer.
     */
    private boolean trustCertificates;

    private String accountType;

    Handler resultHandler;

    /**
     * Settings backup fetched by loadPolicies; storeSettings restores it only when it is non-null.
     */
    private JSONObject policySettings;

    /**
     * Left null when fetching the subscription throws, which makes storeSettings skip saving it.
     */
    private JSONObject subscription;

    /**
     * String form of setupInfo.hostType, computed only once a mail check has succeeded.
     */
    private String hostType;

    /**
     * Server response that carries the policy; null when the request failed.
     * */
    private JSONObject serverResponse;

    /**
     * Each handler below is built with a reference to this dialog, so the blocking step methods
     * can hand results to the UI by posting Messages rather than touching views directly.
     */
    Handler initHandler = new ConnectionResultHandler(this);

    /**
     * Passed to PhoneNumberConfirmer, which reports the outcome of phone confirmation through it.
     */
    final Handler exchangeHandler = new VerifyPhoneFinishHandler(this);

    protected ServiceConnection serviceConnection = new AccountServiceConnection(this);

    final Handler policyHandler = new ConnectUiHandler(this);

    /**
     * Receives every mail-check outcome: arg1 0 on success, or arg1 -1 with an error code in arg2
     * (and for POP3/IMAP the outgoing code in what) and the config that was checked in obj.
     */
    final Handler emailResultHandler = new VerifyMailUiHandler(this);

    final Handler phoneFailHandler = new VerifyPhoneUiHandler(this);

    /**
     * Receives every loadPolicies outcome, success included (arg1 0), not only failures; arg2 2
     * marks a wipe policy that was triggered, with the reason text in obj.
     */
    final Handler policyFailHandler = new GetPolicyUiHandler(this);

    final Handler keyHandler = new SaveResultHandler(this);

    /**
     * Registered with initDoneReceiver in registerInitReceiver, right before HostSetupThread
     * starts.
     */
    IntentFilter initDoneFilter = new IntentFilter("com.ixrotix.intent.action.INIT_DONE");
    final BroadcastReceiver initDoneReceiver = new InitDoneReceiver(this);

    ImageView stepOneIcon;
    ImageView stepTwoIcon;
    TextView titleText;
    ImageView stepThreeIcon;
    ImageView stepFourIcon;
    ImageView stepFiveIcon;
    private View phoneRow;
    private View secondRow;

    private TextView primaryText;
    private TextView secondaryText;

    /**
     * Records whether bindService accepted the request; it does not mean the service has connected
     * yet.
     */
    private boolean canBind;


    public AccountCreationDialog(Context context) {
        super(context);
        this.context = context;
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.ixrotix.app.core.AppLayouts._etpCreatingAccountDialog);
        // All view lookups depend on the layout set just above; any layout lacking one of these
        // ids gives null views, which setup() would then dereference.
        stepOneIcon = (ImageView) findViewById(com.ixrotix.app.core.AppIds._etpDialogOneImageView);
        stepTwoIcon = (ImageView) findViewById(com.ixrotix.app.core.AppIds._etpDialogTwoImageView);
        titleText = (TextView) findViewById(com.ixrotix.app.core.AppIds._etpDialogText);
        stepThreeIcon = (ImageView) findViewById(com.ixrotix.app.core.AppIds._etpDialogThreeImageView);
        stepFourIcon = (ImageView) findViewById(com.ixrotix.app.core.AppIds._etpDialogFourImageView);
        stepFiveIcon = (ImageView) findViewById(com.ixrotix.app.core.AppIds._etpDialogFiveImageView);

        phoneRow = findViewById(com.ixrotix.app.core.AppIds._etpRowOne);
        secondRow = findViewById(com.ixrotix.app.core.AppIds._etpRowFour);
        primaryText = (TextView)findViewById(com.ixrotix.app.core.AppIds._etpStepTwoText);
        secondaryText = (TextView)findViewById(com.ixrotix.app.core.AppIds._etpStepFiveText);

        // Explicit component intent: the service is addressed by package and class name, and
        // BIND_AUTO_CREATE starts it if it is not running.
        Intent intent = new Intent();
        intent.setClassName( //
                ixrotix.ServiceNames.primaryName, //
                "com.ixrotix.app.email.service.AccountCheckingService");
        if (this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            ixrotix.util.EtpLog.info(TAG, "can bind");
            canBind = true;
        } else {
            ixrotix.util.EtpLog.info(TAG, "can not bind");
            canBind = false;
        }
        // Together with the empty onBackPressed, this keeps the dialog on screen while the
        // activation steps run.
        setCancelable(false);
    }

    /**
     * Left empty so the back key cannot dismiss the dialog mid-activation.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /*
    * STEP 2
    * */
    void onEmailVerified(boolean success){
        // Exchange mail check. When setupInfo.enabled is false, each candidate from
        // validationResults is tried in order until checkEmailSettings returns -1 (success), and
        // that candidate becomes setupInfo.exchangeConfig; otherwise only the stored config is
        // checked.
        if (success) {
            ixrotix.util.EtpLog.verbose(TAG, "verifyEmail result=ok");
            // Stays 0 when there are no candidates, so an empty array ends up on the failure
            // branch with arg2 0.
            int result = 0;

            if (!setupInfo.enabled) {
                int size = validationResults.exchangeConfigs.length;
                ixrotix.util.EtpLog.info(TAG, "verifyEmail size: " + size);
                for (int i = 0; i < size; i++) {
                    result = checkEmailSettings(validationResults.exchangeConfigs[i]);
                    if (result == -1) {
                        setupInfo.exchangeConfig = validationResults.exchangeConfigs[i];
                        break;
                    }
                }
            } else {
                result = checkEmailSettings(setupInfo.exchangeConfig);
            }

            // -1 is the success value from checkEmailSettings; any other value is an error code
            // passed on in arg2.
            if (result == -1) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                emailResultHandler.sendMessage(msg);
                // Only a preconfigured account has its edited Exchange or Lotus data pushed back;
                // discovered configs are not sent.
                if (setupInfo.enabled) {
                    if (setupInfo.hostType == ixrotix.util.HostType.EXCHANGE) {
                        ixrotix.util.ExchangeUtil.updateExchangeInfo(setupInfo.exchangeConfig);
                    }
                    if (setupInfo.hostType == ixrotix.util.HostType.LOTUS_TRAVELER) {
                        ixrotix.util.ExchangeUtil.updateLotusInfo(setupInfo.exchangeConfig);
                    }
                }
                hostType = ixrotix.util.EmailSetup.hostTypeToString(setupInfo.hostType);
                rejectUnexpectedCall(setupInfo.exchangeConfig.emailAddress, accountName, "", accountType, hostType);
                onPhoneVerified(true);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = -1;
                msg.arg2 = result;
                // On failure the UI gets the first candidate even if later ones were tried, or the
                // stored config when there are no candidates.
                if (!setupInfo.enabled && validationResults.exchangeConfigs.length > 0) {
                    msg.obj = validationResults.exchangeConfigs[0];
                } else {
                    msg.obj = setupInfo.exchangeConfig;
                }
                emailResultHandler.sendMessage(msg);
            }

        } else {
            // A failed earlier step reports generic error 0 together with the stored config.
            Message msg = Message.obtain();
            msg.arg1 = -1;
            msg.arg2 = 0;
            msg.obj = setupInfo.exchangeConfig;
            emailResultHandler.sendMessage(msg);
        }
    }


    /**
     * Returns -1 on success and otherwise an error code, with 0 used whenever no specific code is
     * known. Exchange Guardian configs are provisioned and polled; all others are validated
     * directly, either per candidate domain or once with the preset domain.
     */
    private int checkEmailSettings(ixrotix.util.ExchangeConfig exchangeConfig) {
        boolean result = false;
        int error = 0;
        ixrotix.util.ExchangeUtil exUtil = new ixrotix.util.ExchangeUtil();

        if (exchangeConfig.exchangeGuardian) {
            ixrotix.util.EtpLog.info(TAG, "exchange_guardian: true");
            try {
                // A null or empty account reference counts as failure without any polling.
                String accountRef = ixrotix.util.ExchangeUtil.provisionAccount(exchangeConfig);
                if (accountRef != null && !accountRef.equals("")) {
                    int counter = 0;
                    // Polls up to 10 times with a 3-second sleep after each poll, so a status that
                    // stays pending gives up after about 30 seconds.
                    while (counter++ < 10) {
                        int status = ixrotix.util.ExchangeUtil.getAccountStatus(accountRef);
                        switch (status) {
                            case 0:
                                ixrotix.util.EtpLog.verbose(TAG, "ExchangeStatus.STATUS_SUCCESS");
                                // Status 0 is the only path out of the guardian branch that
                                // reports success.
                                return -1;
                            case 1:
                                ixrotix.util.EtpLog.verbose(TAG, "ExchangeStatus.STATUS_AUTH_FAILED");
                                // Setting the counter past 10 ends the loop, but only after the
                                // sleep below has still run once.
                                counter = 1000;
                                break;
                            case 2:
                                ixrotix.util.EtpLog.verbose(TAG, "ExchangeStatus.STATUS_ERROR");
                                Message msg = Message.obtain();
                                msg.arg1 = -1;
                                msg.arg2 = 0;
                                emailResultHandler.sendMessage(msg);
                                counter = 1000;
                                break;
                            default:
                                ixrotix.util.EtpLog.verbose(TAG, "ExchangeStatus.STATUS_PENDING");
                                break;
                        }
                        Thread.sleep(3000);
                    }
                    // Reached on timeout, auth failure or error; a failure Message is posted and,
                    // since error was never set, the method returns 0.
                    result = false;
                    // Send status to UI
                    ixrotix.util.EtpLog.verbose(TAG, "Step 2 : Check Email FAIL");
                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    emailResultHandler.sendMessage(msg);
                } else {
                    result = false;
                    // Send status to UI
                    ixrotix.util.EtpLog.verbose(TAG, "Step 2 : Check Email FAIL");
                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    emailResultHandler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            ixrotix.util.EtpLog.info(TAG, "exchange_guardian: false");
            // With no domain list the loop below never runs, so result stays false and 0 is
            // returned.
            int domainLength = 0;
            if (exchangeConfig.exchangeDomains != null) {
                domainLength = exchangeConfig.exchangeDomains.length();
            }
            try {
                if (!setupInfo.enabled) {
                    // The error code is taken from the first domain and only replaced while it is non-zero
                    boolean firstDomain = true;
                    error = 0;
                    for (int i = 0; i < domainLength; i++) {
                        if (i != 0) {
                            firstDomain = false;
                        }
                        try {
                            ixrotix.util.EtpLog.info(TAG, "trying domain " + i + ":"
                                    + exchangeConfig.exchangeDomains.getString(i));
                            // The user name is rebuilt for each domain, and
                            // exchangeUser/exchangeDomain stay set to whichever domain was tried
                            // last.
                            exchangeConfig.exchangeUser = exchangeConfig.buildUserName(exchangeConfig.exchangeDomains.getString(i), true);
                            exchangeConfig.exchangeDomain = exchangeConfig.exchangeDomains.getString(i);
                            exUtil.validateAccount(exchangeConfig,
                                    ixrotix.util.ThemeResources.getThemePackageName(context));
                            // The first domain that validates wins and ends the loop; error may
                            // still hold an earlier code, but result true makes the method return
                            // -1.
                            result = true;
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ixrotix.util.ErrorCodeException e) {
                            e.printStackTrace();
                            // Example: domains A and B. If A fails with code 5, error becomes 5;
                            // if B then fails with 7, it is replaced with 7 because error is
                            // non-zero. If A had failed with code 0, B's 7 would not replace it.
                            if (firstDomain || error != 0) {
                                error = e.getErrorCode();
                            }
                        }
                    }
                } else {
                    // A preconfigured account is checked once with its stored domain; a thrown
                    // ErrorCodeException skips the two assignments below and lands in the outer
                    // catch.
                    exchangeConfig.exchangeUser = exchangeConfig.buildUserName(exchangeConfig.exchangeDomain, true);
                    exUtil.validateAccount(exchangeConfig,
                            ixrotix.util.ThemeResources.getThemePackageName(context));
                    result = true;
                    error = -1;
                }
            } catch (ixrotix.util.ErrorCodeException e) {
                e.printStackTrace();
                error = e.getErrorCode();
            }

        }

        if (result) {
            ixrotix.util.EtpLog.verbose(TAG, "Step 2 : Check Email OK ");
            return -1;
        } else {
            ixrotix.util.EtpLog.verbose(TAG, "Step 2 : Check Email FAIL:" + error);
            return error;
        }

    }

    /**
     * POP3 counterpart of onEmailVerified. Success requires both the incoming and outgoing codes
     * from validateAccount to be -1, and the first candidate that reaches that becomes
     * setupInfo.pop3Config.
     */
    final void onPop3Verified(boolean success){
        if (success) {
            ixrotix.util.EtpLog.verbose(TAG, "verifyPop3Email result=ok");
            // With no candidates this stays {0, 0} and so reports failure with both codes 0.
            int[] result = {0, 0};

            if (!setupInfo.enabled) {
                int size = validationResults.pop3Configs.length;
                ixrotix.util.EtpLog.info(TAG, "verifyEmail size: " + size);
                for (int i = 0; i < size; i++) {
                    result = validateAccount(validationResults.pop3Configs[i]);
                    if (result[0] == -1 && result[1] == -1) {
                        setupInfo.pop3Config = validationResults.pop3Configs[i];
                        break;
                    }
                }
            } else {
                result = validateAccount(setupInfo.pop3Config);
            }

            if (result[0] == -1 && result[1] == -1) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                emailResultHandler.sendMessage(msg);
                if(setupInfo.enabled){
                    ixrotix.util.MailSettingsSync.updatePop3Info(setupInfo);
                }
                hostType = ixrotix.util.EmailSetup.hostTypeToString(setupInfo.hostType);
                rejectUnexpectedCall(setupInfo.username, accountName, "", accountType, hostType);
                onPhoneVerified(true);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = -1;
                // Incoming code goes in arg2 and outgoing code in what, so the UI can tell which
                // server failed.
                msg.arg2 = result[0];
                msg.what = result[1];
                if (!setupInfo.enabled && validationResults.pop3Configs.length > 0) {
                    msg.obj = validationResults.pop3Configs[0];
                } else {
                    msg.obj = setupInfo.pop3Config;
                }
                emailResultHandler.sendMessage(msg);
            }

        } else {
            Message msg = Message.obtain();
            msg.arg1 = -1;
            msg.arg2 = 0;
            msg.obj = setupInfo.pop3Config;
            emailResultHandler.sendMessage(msg);
        }
    }


    /**
     * IMAP counterpart of onPop3Verified, with the same success rule (both codes -1), the same
     * candidate loop and the same failure Message layout.
     */
    final void onImapVerified(boolean success){
        if (success) {
            ixrotix.util.EtpLog.verbose(TAG, "verifyImapEmail result=ok");
            int[] result = {0, 0};

            if (!setupInfo.enabled) {
                int size = validationResults.imapConfigs.length;
                ixrotix.util.EtpLog.info(TAG, "verifyEmail size: " + size);
                for (int i = 0; i < size; i++) {
                    result = validateAccount(validationResults.imapConfigs[i]);
                    if (result[0] == -1 && result[1] == -1) {
                        setupInfo.imapConfig = validationResults.imapConfigs[i];
                        break;
                    }
                }
            } else {
                result = validateAccount(setupInfo.imapConfig);
            }

            if (result[0] == -1 && result[1] == -1) {
                Message msg = Message.obtain();
                msg.arg1 = 0;
                emailResultHandler.sendMessage(msg);
                if(setupInfo.enabled){
                    ixrotix.util.MailSettingsSync.updateImapInfo(setupInfo);                }
                hostType = ixrotix.util.EmailSetup.hostTypeToString(setupInfo.hostType);
                rejectUnexpectedCall(setupInfo.username, accountName, "", accountType, hostType);
                onPhoneVerified(true);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = -1;
                msg.arg2 = result[0];
                msg.what = result[1];
                if (!setupInfo.enabled && validationResults.imapConfigs.length > 0) {
                    msg.obj = validationResults.imapConfigs[0];
                } else {
                    msg.obj = setupInfo.imapConfig;
                }
                emailResultHandler.sendMessage(msg);
            }

        } else {
            Message msg = Message.obtain();
            msg.arg1 = -1;
            msg.arg2 = 0;
            msg.obj = setupInfo.imapConfig;
            emailResultHandler.sendMessage(msg);
        }
    }


    /**
     * Returns {incoming, outgoing} result codes from the checking service, where -1 means the
     * check passed. The array starts at {-1, -1}, so a null checkService or a null Bundle leaves
     * it as it is.
     */
    private int[] validateAccount(ixrotix.util.Pop3Config config) {
        int[] result = {-1, -1};
        if (checkService != null) {
            try {
                // A config with no store or SMTP URI gets {1, 1} without calling the service.
                if (config.getStoreUri() == null || config.smtpSettings.getSmtpUri() == null) {
                    result[0] = 1;
                    result[1] = 1;
                } else {
                    ixrotix.util.EtpLog.info(TAG, config.describe());
                    ixrotix.util.EtpLog.info(TAG, config.smtpSettings.describe());
                    Bundle bdl = checkService.validateSettings(config.getStoreUri(), config.smtpSettings.getSmtpUri());
                    if (bdl != null) {
                        result[0] = bdl.getInt("validate_result_code_incoming");
                        result[1] = bdl.getInt("validate_result_code_outgoing");
                        ixrotix.util.EtpLog.info(TAG, "result code:"
                                + bdl.getInt("validate_result_code_incoming"));
                        ixrotix.util.EtpLog.info(TAG, "result code:"
                                + bdl.getInt("validate_result_code_outgoing"));

                    } else {
                        ixrotix.util.EtpLog.info(TAG, "bundle is null!!");
                    }

                    // Retry once with trusted certificates when the account was set up to trust them
                    if (trustCertificates && result[0] != -1 && result[1] != -1
                            && (config.isSecure() || config.smtpSettings.isSecure())) {
                        // These setters change the passed config itself, so a candidate that
                        // passes on retry keeps trust enabled once it becomes setupInfo's config.
                        // Example: first call returns {3, 4}, the account trusts certificates and
                        // the store is secure, so both sides are re-checked once.
                        config.setTrustCertificates(true);
                        config.smtpSettings.setTrustCertificates(true);
                        bdl = checkService.validateSettings(config.getStoreUri(), config.smtpSettings.getSmtpUri());
                        if (bdl != null) {
                            result[0] = bdl.getInt("validate_result_code_incoming");
                            result[1] = bdl.getInt("validate_result_code_outgoing");
                            ixrotix.util.EtpLog.info(TAG, "result code:"
                                    + bdl.getInt("validate_result_code_incoming"));
                            ixrotix.util.EtpLog.info(TAG, "result code:"
                                    + bdl.getInt("validate_result_code_outgoing"));
                        } else {
                            ixrotix.util.EtpLog.info(TAG, "bundle is null!!");
                        }
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Reads none of its arguments and always throws IllegalStateException.
     */
    private void rejectUnexpectedCall(String setupName, String server,
                                      String expectName, String expectType, String actualType) {
        throw new IllegalStateException("who call me?");
    }

    /**
     * Each call starts a new FetchSettingsThread on this dialog; there is no guard against running
     * it twice.
     */
    final void startVerifyThread() {
        new FetchSettingsThread(this).start();
    }


    /**
     * On success this enables the SmsReceiver component, without killing the app, and starts phone
     * confirmation with the key pair, uuid, account and host type from accountData.requestData;
     * results come back through exchangeHandler. It needs setupInfo and accountData set. On
     * failure it posts arg1 -1 to phoneFailHandler.
     */
    private void onPhoneVerified(boolean success) {
        if (success) {
            ixrotix.util.EtpLog.verbose(TAG, "verifyPhone result=ok");
            String phoneNumber = this.phoneNumber;
            String deviceName = accountName;
            String userName;
            userName = setupInfo.username;
            ixrotix.util.EtpLog.info(TAG, "Start confirm phone number");
            // Enable SmsReceiver
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, SmsReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            PhoneNumberConfirmer confirmThread =
                    new PhoneNumberConfirmer(context,
                            accountData.requestData.privateKey,
                            accountData.requestData.publicKey,
                            this.phoneNumber,
                            accountName, userName, trustCertificates,
                            "activationSmsAddr", exchangeHandler,
                            setupInfo.appTag, accountData.requestData.uuid, accountData.requestData.accountType,
                            accountData.requestData.hostType, accountData.requestData);
            // The confirmer is started here and this method returns straight away; the result
            // arrives later on exchangeHandler.
            confirmThread.startActivation(accountName);
            ixrotix.util.EtpLog.info(TAG, "End confirm phone number");

        } else {
            ixrotix.util.EtpLog.verbose(TAG, "verifyPhone fail 1");
            Message msg = Message.obtain();
            msg.arg1 = -1;
            phoneFailHandler.sendMessage(msg);
        }
    }


    /**
     * Fetches the account info, subscription and settings backup, then enforces three device
     * policies in a fixed order: debugger, root, blacklisted apps. The first policy set to "wipe"
     * whose condition holds posts arg1 -1, arg2 2 and a reason string, and stops the method. Only
     * when none fires does it post success and go on to key registration.
     */
    final void loadPolicies() {
        serverResponse = ixrotix.util.ServerApi.fetchEmailInfo(context,
                accountData.requestData.email, null);
        // A missing or unparsable subscription is not fatal; it is just left null.
        try {
            subscription =
                    ixrotix.util.ServerApi.fetchSubscription(context, accountData.requestData.email);
        } catch (ixrotix.util.ServerResponseException e){
            ixrotix.util.EtpLog.debug(TAG, "ServerNoResponseException catched");
            subscription = null;
        } catch (ixrotix.util.SubscriptionException e){
            ixrotix.util.EtpLog.debug(TAG, "ParseServerMessageException catched");
            subscription = null;
        }
        ixrotix.util.EtpLog.verbose(TAG, "Get Subscription done");

        // A null account response is the only fetch failure that stops activation here.
        if (serverResponse == null) {
            Message msg = Message.obtain();
            msg.arg1 = -1;
            policyFailHandler.sendMessage(msg);

        } else {
            policySettings = ixrotix.util.ServerApi.fetchSettingsBackup(context,
                    accountData.requestData.email);
            ixrotix.util.EtpLog.verbose(TAG, "Get Policy and Setting done");

            JSONObject policies = null;
            try {
                // The "policy" entry is itself a JSON string, so it is parsed a second time; a
                // missing or malformed entry fails the step.
                policies = new JSONObject(serverResponse.getString("policy"));
            } catch (JSONException e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.arg1 = -1;
                policyFailHandler.sendMessage(msg);
                return;
            }

            // Check wipe on debugger
            String actionDebuggerOn = "warn";
            if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_debugger")) {
                try {
                    actionDebuggerOn = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_debugger");
                    ixrotix.util.EtpLog.info(TAG, "actionDebuggerOn:" + actionDebuggerOn);
                } catch (JSONException e) {
                    ixrotix.util.EtpLog.info(TAG, "no wipeOnDebugger policy");
                }
            }

            // Fires only while adb is enabled; with adb off the debugger policy value does not
            // matter.
            if (ixrotix.util.PolicyChecks.isAdbEnabled(context)) {
                if (actionDebuggerOn.equals("warn")) {
                    // We have no warn user yet
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WARN_USER");

                }
                if (actionDebuggerOn.equals("wipe")) {
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WIPE_ETP");
                    // No need to check other policies
                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    // arg2 2 separates a wipe-policy failure from other failures, which leave arg2
                    // at 0.
                    msg.arg2 = 2;
                    msg.obj = context.getString(com.ixrotix.app.core.AppStrings.debuggerWipeMessage);
                    policyFailHandler.sendMessage(msg);
                    return;
                }
            }

            ixrotix.util.EtpLog.info(TAG, "checking root");

            // Check Rooted Policy
            String actionRooted = "warn";
            if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_rooted")) {
                try {
                    actionRooted = policies.getString("com.ixrotix.app.launcher.policy.wipe_on_rooted");
                    ixrotix.util.EtpLog.info(TAG, "actionRooted:" + actionRooted);
                } catch (JSONException e) {
                    ixrotix.util.EtpLog.info(TAG, "no wipeOnDebugger policy");
                }
            }

            // Same handling as the debugger check, keyed on the rooted policy and
            // PolicyChecks.isCompromised.
            if (ixrotix.util.PolicyChecks.isCompromised(context)) {
                if (actionRooted.equals("warn")) {
                    // We have no warn user yet
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WARN_USER");

                }
                if (actionRooted.equals("wipe")) {
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WIPE_ETP");

                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    msg.arg2 = 2;
                    msg.obj = context.getString(com.ixrotix.app.core.AppStrings.rootedWipeMessage);
                    policyFailHandler.sendMessage(msg);
                    return;
                }
            }

            ixrotix.util.EtpLog.info(TAG, "checking blacklist");

            // Check installed Blacklisted apps
            String actionAppBlacklist = "do_nothing";
            String appList = "[]";
            // Both keys are read in one try: if the action exists but the list key is missing, the
            // action is kept and appList stays "[]", so no app can match.
            if (policies.has("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist")) {
                try {
                    actionAppBlacklist =
                            policies.getString("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist");
                    appList =
                            policies.getString("com.ixrotix.app.launcher.policy.app_blacklist");
                    ixrotix.util.EtpLog.info(TAG, "actionAppBlacklist:" + actionAppBlacklist);
                } catch (JSONException e) {
                    ixrotix.util.EtpLog.info(TAG, "no wipeOnAppBlacklist policy");
                }
            }

            ArrayList foundBlacklistedApps =
                    ixrotix.util.PolicyChecks.findInstalledBlacklistedApps(context, appList);
            if (foundBlacklistedApps.size() > 0) {
                if (actionAppBlacklist.equals("warn")) {
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WARN_USER");

                }
                if (actionAppBlacklist.equals("wipe")) {
                    ixrotix.util.EtpLog.info(TAG, "EtpPolicyKey.PolicyAction.WIPE_ETP");
                    Message msg = Message.obtain();
                    msg.arg1 = -1;
                    msg.arg2 = 2;
                    // The reason text includes the matched apps via the list's toString form.
                    msg.obj = context.getString(com.ixrotix.app.core.AppStrings.blacklistWipeMessage,
                            foundBlacklistedApps.toString());
                    policyFailHandler.sendMessage(msg);
                    return;
                }
            }

            // Success is posted before clearAndRegisterKey runs, so the UI moves on while key
            // setup is still blocking this thread.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            policyFailHandler.sendMessage(msg);
            clearAndRegisterKey();

        }
    }


    /**
     * Only logs the message; it changes no state and posts nothing.
     */
    public void onFail(String errorMsg) {
        ixrotix.util.EtpLog.verbose(TAG, "Fail: " + errorMsg);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to do
    }


    /**
     * Reflects only whether bindService accepted the request in the constructor.
     */
    public boolean isBindSuccessful() {
        return canBind;
    }


    /**
     * Must be called before startVerification, since the later steps read setupInfo. The
     * trustCertificates Boolean is unboxed, so null throws, and a null accountType throws at the
     * equals check below.
     */
    public void setup(ixrotix.util.EmailAccount setupInfo, String phoneNumber, String accountName,
                      Boolean trustCertificates, String accountType, Handler resultHandler) {
        this.setupInfo = setupInfo;
        this.phoneNumber = phoneNumber;
        this.accountName = accountName;
        this.trustCertificates = trustCertificates;
        this.accountType = accountType;
        this.resultHandler = resultHandler;

        // Change strings if account will receive a phone number message or not
        if (this.accountType.equals("phone")) {
            // Accounts of type "phone" show both extra rows and the phone-specific step texts;
            // every other type hides the rows and uses the plain texts.
            phoneRow.setVisibility(View.VISIBLE);
            primaryText.setText(context.getString(com.ixrotix.app.core.AppStrings.phoneStepTwoText));
            secondaryText.setText(context.getString(com.ixrotix.app.core.AppStrings.phoneStepFiveText));
            secondRow.setVisibility(View.VISIBLE);
        } else {
            phoneRow.setVisibility(View.GONE);
            primaryText.setText(context.getString(com.ixrotix.app.core.AppStrings.stepTwoText));
            secondaryText.setText(context.getString(com.ixrotix.app.core.AppStrings.stepFiveText));
            secondRow.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the activation steps.
     */
    public void startVerification() {
        // A preconfigured account (enabled) starts LicenseCheckThread; otherwise ActivationThread
        // starts.
        if (!setupInfo.enabled) {
            new ActivationThread(this).start();
        } else {
            new LicenseCheckThread(this).start();
        }
    }

    final void startConfirmThread() {
        // Each call starts a new FinishAllThread bound to this dialog.
        new FinishAllThread(this).start();
    }

    /**
     * Returns 32 bytes from a fresh SecureRandom; clearAndRegisterKey hex-encodes them into the
     * key it saves.
     */
    private byte[] createRandomKey() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] randomBytes = new byte[32];
        secureRandom.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * Renews the screen-lock salt, stores setupInfo.appTag as the device id, saves a new random
     * key along with the domain public key from the activation response, and logs in. It then
     * blocks for 3 seconds before registering for INIT_DONE. Needs accountData.responseData set.
     */
    private void clearAndRegisterKey() {
        new com.ixrotix.service.AppPreferences(context).generateScreenlockSalt();
        new com.ixrotix.service.AppPreferences(context).setDeviceId(setupInfo.appTag);
        ActivationResult ar = accountData.responseData;
        String aesKey = ixrotix.util.StringUtil.toHex(createRandomKey());

        // Save the key for authentication
        EtpKeyProvider.saveCredentials(context, aesKey, "",  ar.domainPublicKey);

        // Logs in right after saving so the provider uses the credentials just stored.
        EtpKeyProvider.login(context, "", false, null);

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Registration comes last, after the login and the pause.
        registerInitReceiver();
    }

    private void registerInitReceiver() {
        // The receiver is registered before the setup thread starts, so any INIT_DONE broadcast
        // caused by that thread's work can reach it.
        context.registerReceiver(initDoneReceiver, initDoneFilter);
        new HostSetupThread(this).start();
    }

    /**
     * Saves the phone IMSI, the account type, the current screen timeout and the activation uuid
     * to local preferences.
     */
    final void configureDevice() {
        com.ixrotix.service.AppPreferences preferences =
                new com.ixrotix.service.AppPreferences(context);
        preferences.savePhoneImsi();
        preferences.setAccountType(accountData.requestData.accountType);

        // Save Screen Timeout.
        int screenTimeout = 1000 * 15;
        // 15000 ms is kept as the fallback when the system setting cannot be read.
        try {
            screenTimeout = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences.setPersonalScreenTimeout(screenTimeout);

        ixrotix.app.SecureSharedPreferences uuidPrefs =
                new ixrotix.app.SecureSharedPreferences(context, "uuid_preferences", 3);
        // commit() writes synchronously, so the uuid is stored before this method returns.
        uuidPrefs.edit().putString("uuid", accountData.requestData.uuid).commit();
    }

    /**
     * Copies the activation response and request values (XMPP connection data, keys, phone, uuid,
     * email, account and host type) into shared settings, then applies the server policy and
     * restores the backup fetched by loadPolicies. Must run after loadPolicies so serverResponse
     * is set.
     */
    final void storeSettings() {
        ixrotix.util.EtpLog.verbose(TAG, "Step 6");
        ActivationResult res = accountData.responseData;
        AccountInfo request = accountData.requestData;

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_host", res.xmppHost);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_port", res.xmppPort);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_user", res.xmppUser);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_password", res.xmppPassword);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_link", res.xmppHost);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_link_password", res.xmppLinkPassword);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_user_pubsub", res.xmppUserPubsubNode);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_xmpp_pubsub_service", res.xmppPubsubService);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.com.launcher.etp_xmpp_node", res.xmppNode);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_link_user_password", request.password);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_phone_imsi", res.subscriberId);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.etpsettings.local.oemkey", ixrotix.util.EnterpriseProxy.getString(context));

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.etp_device_private_key", request.privateKey);
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.etp_device_aes_key", res.deviceAesKey);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_account_phone", request.phone);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_account_phone", request.phone);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_uuid", request.uuid);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.etp_account_email", request.email);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.account_type", request.accountType);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.etp_domain_public_key", res.domainPublicKey);

        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                "com.ixrotix.app.launcher.host_type", request.hostType);

        // The whitelist is stored as "|" followed by "(entry)|" for each entry, e.g. {"a", "b"}
        // becomes "|(a)|(b)|"; an empty array stores just "|", and a null array stores nothing.
        if (ixrotix.util.EnterpriseProxy.isAvailable(context)) {
            String[] ep = ixrotix.util.EnterpriseProxy.getStringList(context);
            if (ep != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("|");
                for (int i = 0, count = ep.length; i < count; i++) {
                    sb.append("(");
                    sb.append(ep[i]);
                    sb.append(")");
                    sb.append("|");
                }
                ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.SHARED,
                        "com.ixrotix.app.etpsettings.launcher.whitelistfromservice", sb.toString());
            }
        }

        // The policy is applied only after all shared settings are written.
        com.ixrotix.policy.Policy.applyPolicyFor(context, serverResponse, true, null);

        // restore the settings backup if there is one
        if (policySettings != null) {
            ixrotix.util.SettingsSync.restoreSettings(context, policySettings);
        }

        // The subscription is stored as its JSON text.
        if (subscription != null) {
            ixrotix.data.SettingsStore.put(context,
                    ixrotix.data.SettingsScope.SHARED,
                    "com.ixrotix.subscription", subscription.toString());
        }
    }

    // setup CoreApp settings from data obtained from exchange settings.
    final void launchSaveSettings() {
        // Sends the verified Exchange settings to the mail app's SaveSettingsFromCore activity,
        // after first recording whether the account uses Gmail's Exchange host. Needs
        // setupInfo.exchangeConfig with a non-null exchangeHost.
        ixrotix.util.EtpLog.verbose(TAG, "Step 7");
        // The flag is true only for an exact match on "m.google.com"; a null host throws here.
        new ixrotix.app.SecureSharedPreferences(context, "preferences", Context.MODE_PRIVATE).newEditor().putBoolean(
                "gmail",
                setupInfo.exchangeConfig.exchangeHost.equals("m.google.com")).commit();
        // Explicit component in the default package alias, so only that activity can receive the
        // password and other extras.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(
                EtpPicker.defaultPackageAlias,
                "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));

        intent.putExtra("email", setupInfo.exchangeConfig.emailAddress);
        intent.putExtra("password", setupInfo.exchangeConfig.exchangePassword);
        intent.putExtra("deviceId", setupInfo.appTag);

        intent.putExtra("sslRequired", setupInfo.exchangeConfig.useSsl);
        intent.putExtra("trustCertificates",
                setupInfo.exchangeConfig.acceptAllSslCerts);
        intent.putExtra("userName", setupInfo.exchangeConfig.exchangeUser);
        intent.putExtra("host", setupInfo.exchangeConfig.exchangeHost);
        intent.putExtra("easProtocolVersion",
                setupInfo.exchangeConfig.easProtocolVersion);

        intent.putExtra("mEtpCheckFrequency",
                setupInfo.exchangeConfig.checkFrequency);
        intent.putExtra("mEtpSyncWindow",
                setupInfo.exchangeConfig.syncWindow);
        intent.putExtra("mEtpDefault", setupInfo.exchangeConfig.defaultAccount);
        intent.putExtra("mEtpNotify", setupInfo.exchangeConfig.notificationEnabled);
        intent.putExtra("mEtpSyncContacts",
                setupInfo.exchangeConfig.syncContacts);
        intent.putExtra("mEtpSyncCalendar",
                setupInfo.exchangeConfig.syncCalendar);
        intent.putExtra("mEtpSyncTasks", setupInfo.exchangeConfig.syncTasks);

        context.startActivity(intent);
    }

    /**
     * Opens the same activity for a POP3/IMAP account with fixed defaults: check every 15, default
     * account, notifications on, no contact, calendar or task sync, and delete on server always
     * true.
     */
    final void launchPop3Settings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(
                EtpPicker.defaultPackageAlias,
                "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));

        intent.putExtra("email", setupInfo.username);
        intent.putExtra("deviceId", setupInfo.appTag);
        // Both URIs come from setupInfo.imapConfig, which must be non-null here.
        intent.putExtra("storeUri", setupInfo.imapConfig.getStoreUri());
        intent.putExtra("senderUri", setupInfo.imapConfig.smtpSettings.getSmtpUri());
        intent.putExtra("deleteOnServer", true);

        intent.putExtra("mEtpCheckFrequency", 15);
        intent.putExtra("mEtpDefault", true);
        intent.putExtra("mEtpNotify", true);
        intent.putExtra("mEtpSyncContacts", false);
        intent.putExtra("mEtpSyncCalendar", false);
        intent.putExtra("mEtpSyncTasks", false);

        context.startActivity(intent);

    }

    /**
     * Like launchPop3Settings, but the URIs and the delete-on-server choice come from
     * setupInfo.pop3Config, which must be non-null; the other fixed defaults are the same.
     */
    final void launchImapSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(
                EtpPicker.defaultPackageAlias,
                "com.ixrotix.app.email.activity.setup.SaveSettingsFromCore"));

        intent.putExtra("email", setupInfo.username);
        intent.putExtra("deviceId", setupInfo.appTag);
        intent.putExtra("storeUri", setupInfo.pop3Config.getStoreUri());
        intent.putExtra("senderUri", setupInfo.pop3Config.smtpSettings.getSmtpUri());
        intent.putExtra("deleteOnServer", setupInfo.pop3Config.deleteFromServer);

        intent.putExtra("mEtpCheckFrequency", 15);
        intent.putExtra("mEtpDefault", true);
        intent.putExtra("mEtpNotify", true);
        intent.putExtra("mEtpSyncContacts", false);
        intent.putExtra("mEtpSyncCalendar", false);
        intent.putExtra("mEtpSyncTasks", false);
        context.startActivity(intent);

    }
}
