/*
 * Process-wide coordinator for device activation: it holds the account, device and policy data
 * gathered by the screens, launches worker threads for info collection, verification,
 * pre-activation update checks, install and finishing, and tracks three StepStatus objects so that
 * later steps start only when earlier ones allow it. Info collection and code input run side by
 * side, and whichever of onInfoResult (setup succeeded) and submitVerification (input given)
 * happens second starts the verification thread. startVerification, startUpdate and
 * collectInfoAndStart interrupt the earlier thread they still reference before replacing it. A
 * result of -1 means success, and the last result is kept in a static field that getResultMessage
 * and getErrorMessage read.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.json.JSONObject;

import com.ixrotix.service.config.ServiceSettings;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.ics.CryptoUtil;
import ixrotix.util.DeviceIdUtil;
import ixrotix.util.DomainInfo;
import ixrotix.util.EmailAccount;
import ixrotix.util.EmailSetup;
import ixrotix.util.ErrorCodeMapper;

public class ActivationManager {
	
	private static ActivationManager instance;
	private EmailAccount accountInfo = null;
	private DomainInfo deviceInfo = null;
	private String token;
	private JSONObject collectedInfo;
	private JSONObject policyJson;
	private JSONObject accountJson;
	/**
	 * Kept from the first getInstance call for the life of the singleton and handed to every
	 * worker thread and preferences file.
	 */
	private Context context;
    private ActivationProgress progress;
    private static String logTag = "ActivationInfo";
    private String email;
    private StatusListener statusListener;
    private boolean flagged;
    private InstallListener installListener;
    private Thread updateThread;
    /**
     * Last code passed to onInfoResult or onVerifyResult. It is static, so it survives
     * clearInstance and the static message methods can read it; -1 means success.
     */
    private static int resultCode = -1;
    private InfoCollectionListener stepListener;
    private VerificationListener verificationListener;
    private Thread verifyThread;
    /**
     * Passed as-is to each PhoneNumberVerificationRunnable, together with email, password and
     * allowRetry.
     */
    private String phoneType = "phone";
    private boolean allowRetry = false;
    private String password;
    private Thread infoThread;
    private Thread installThread;
    
    /**
     * Setup step, moved by collectInfoAndStart (INFO_COLLECTED), markInfoVerifying (VERIFYING) and
     * onInfoResult (COMPLETED_SUCCESS or COMPLETED_FAIL).
     */
    StepStatus setupState = new StepStatus();
    /**
     * Input step for the code the user supplies; submitVerification, setInputVerifying and
     * onVerifyResult move it forward.
     */
    StepStatus inputState = new StepStatus();
    /**
     * Third step, set only by markVerifyStateVerifying, onVerifyStepResult and resetVerifyState;
     * its error code is left unchanged.
     */
    StepStatus verifyState = new StepStatus();
	
	private ActivationManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls ignore their context argument; clearInstance lets the next call build a manager
	 * with a new context.
	 */
	public static ActivationManager getInstance(Context context) {
		if(instance == null) {
			instance = new ActivationManager(context);
		}
		return instance;
	}
	
	/**
	 * Only the static reference is dropped; the static resultCode keeps its value.
	 */
	public void clearInstance() {
		instance = null;
	}
	
	public void createAccountInfo(String username, String password){
		accountInfo = new EmailAccount();
		accountInfo.username = username;
		accountInfo.password = password;
		// appTag starts as the derived prefix, and setAccountDeviceId can overwrite it later.
		accountInfo.appTag = buildAccountPrefix(context, username);
	}

	/**
	 * Writes into accountInfo, so createAccountInfo or setAccountInfo must have been called first.
	 */
	public void setAccountDeviceId(String deviceId) {
        accountInfo.appTag = deviceId;
    }
	
	public void setCredentials(String emailAddress, String password) {
        // A null or empty address leaves both email and password unchanged. While email stays
        // null, isInputCompleted and isInputFinished report true.
        if (!TextUtils.isEmpty(emailAddress)) {
            this.email = emailAddress;
            this.password = password;
        }
    }
	
	public EmailAccount getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(EmailAccount accountInfo) {
		this.accountInfo = accountInfo;
	}

	public void setDeviceInfo(DomainInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public DomainInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setCollectedInfo(JSONObject collectedInfo) {
		this.collectedInfo = collectedInfo;
	}

	public JSONObject getCollectedInfo() {
		return collectedInfo;
	}
	
	public void setPolicyJson(JSONObject json) {
		this.policyJson = json;
	}
	
	public JSONObject getPolicyJson(){
		return policyJson;
	}
	
	public void setAccountJson(JSONObject json) {
		this.accountJson = json;
	}
	
	public JSONObject getAccountJson(){
		return accountJson;
	}

    public String getDefaultPhoneType() {
        return "phone";
    }

    /** Returns the message for the last result code, or null when that code has none. */
    public static String getResultMessage(Context context) {
        // Codes 0 to 21 and 5000 upward have messages. For example, 21 and 5000 return a message,
        // while -1 (success) and 22 return null.
        if (resultCode <= 21 && resultCode >= 0 || resultCode >= 5000) {
            // Code 2's message takes the host type as a format argument, so deviceInfo must be set
            // on the singleton before this runs.
            if (resultCode == 2) {
                return context.getString(ErrorCodeMapper.getErrorMessageResId(resultCode),
                        EmailSetup.hostTypeToString(getInstance(context).deviceInfo.hostType));
            } else {
                return context.getString(ErrorCodeMapper.getErrorMessageResId(resultCode));
            }
        }

        return null;
    }

    public static String getErrorMessage(Context context) {
    	// Only codes 30 and 31 are reported here; both lie outside getResultMessage's ranges.
    	if( resultCode == 30 || resultCode == 31){
    		return context.getString(ErrorCodeMapper.getErrorMessageResId(resultCode));
    	}else{
    		return null;
    	}
    }
	
	public void startInfoCollection(InfoCollectionListener listener) {
        stepListener = listener;

        // Starts whatever infoThread holds, so collectInfoAndStart must first have assigned a new,
        // unstarted thread.
        infoThread.start();
    }

    public void startVerification(VerificationListener listener) {
        verificationListener = listener;

        if(verifyThread != null) {
            // interrupt only signals the old thread; it may still be running when the new one
            // starts.
            verifyThread.interrupt();
        }

        // Later calls that replace accountInfo, email or password don't reach a thread that is
        // already running.
        verifyThread = new Thread(new PhoneNumberVerificationRunnable(context,
                verificationListener, accountInfo, phoneType, email, password, allowRetry));
        verifyThread.start();
    }

    public void startInstall(final InstallListener listener) {
        installListener = listener;
        // An earlier install thread is not interrupted here; stopInstall does that.
        installThread = new Thread(new GetPolicyAndSettingRunnable(context, installListener));

        installThread.start();
    }

    public void startStatusUpdates(StatusListener listener) {
        statusListener = listener;

        // The thread isn't stored, so neither stopInstall nor stopVerificationThreads can
        // interrupt it.
        new Thread(new FinishActivationRunnable(context, statusListener)).start();
    }

    /**
     * Builds the activation request data with a freshly generated key pair and stores it,
     * together with an empty result object, in the ActivationData singleton.
     */
    static void prepareActivationData(Context context, String emailAddress, String secretCode, String requestHash,
            String firstValue, String secondValue) {
        // Each call makes a new RSA key pair, and both halves are stored in the request as encoded
        // strings.
        KeyPair keyPair = CryptoUtil.generateKeyPair();

        String publicKey = CryptoUtil.encodePublicKey((RSAPublicKey)keyPair.getPublic());
        String privateKey = CryptoUtil.encodePrivateKey((RSAPrivateKey)keyPair.getPrivate());

        ActivationData activationData = ActivationData.getInstance();

        // Fresh objects, so no value from an earlier request or result carries into this one.
        activationData.requestData = new AccountInfo();
        activationData.responseData = new ActivationResult();

        activationData.requestData.email = emailAddress;
        activationData.requestData.password = secretCode;
        // The requestHash argument is stored in the phoneType field.
        activationData.requestData.phoneType = requestHash;
        activationData.requestData.privateKey = privateKey;
        activationData.requestData.publicKey = publicKey;
        activationData.requestData.firstValue = firstValue;
        activationData.requestData.secondValue = secondValue;
        activationData.requestData.deviceId = DeviceIdUtil.deriveDeviceId(context, emailAddress);
        activationData.requestData.verificationFlow = "email_code";
        // Everything after the first '@'. With no '@', indexOf gives -1, the start index becomes
        // 0, and the whole address is used.
        activationData.requestData.domain = emailAddress.substring(emailAddress.indexOf('@') + 1);
        // The account type is "phone" or "wifi", depending on isPhoneDevice.
        activationData.requestData.accountType = SetDefaultPermissionsFragment.isPhoneDevice(context) ? "phone" : "wifi";
    }

    public void setToken(String token) {
    	this.token = token;
    }
	
	public String getToken() {
		return token;
	}

    public void stopInstall() {
        if (installThread != null) {
            installThread.interrupt();
            // Nulling the field after the interrupt makes a second stopInstall do nothing.
            installThread = null;
        }
    }
	
	public void setFlagged(boolean flag){
		this.flagged = flag;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * A one-shot read: the stored value is returned and the preferences file is cleared, so a
	 * second call returns the empty default.
	 */
	public String loadSavedEmail(){
        SecureSharedPreferences prefs = new SecureSharedPreferences(context, "installer", Context.MODE_PRIVATE);
        String email = prefs.getString("saved_user_input_email", "");
        clearSavedEmail();
        return email;
    }
	
	public void saveEmail(String email){
		SecureSharedPreferences prefs = new SecureSharedPreferences(context, "installer", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("saved_user_input_email", email);
	    editor.commit();
	}
	
	public void clearSavedEmail(){
		SecureSharedPreferences prefs = new SecureSharedPreferences(context, "installer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        // clear removes every key in the installer file, not only saved_user_input_email.
        editor.clear();
        editor.commit();
	}

    /** Runs the pre-activation check, or reports an update as required right away when sandbox mode is set. */
    public void startUpdate(InfoCollectionListener listener, UpdateCallback callback) {
        stepListener = listener;

        // In sandbox mode no thread is started, and the callback runs on the caller's thread.
        if (ServiceSettings.sandboxEnabled) {
            callback.onUpdateRequired();
        } else {
            if(updateThread != null) {
                updateThread.interrupt();
            }

            updateThread = new Thread(new GetPreActivationDataRunnable(context,
                    accountInfo, callback));
            updateThread.start();
        }
    }

    /** Starts a new info collection thread for the current listener. */
    public void collectInfoAndStart() {
        setupState.state = StepState.INFO_COLLECTED;

        if(infoThread != null) {
            infoThread.interrupt();
        }

        // Must be assigned before startInfoCollection, which starts the field as it stands. The
        // listener reused here is the one last set by startUpdate or startInfoCollection.
        infoThread = new Thread(new EmailVerificationThread(context, accountInfo, stepListener));
        startInfoCollection(stepListener);
    }

    public void markInfoVerifying() {
        setupState.state = StepState.VERIFYING;
    }

    public void stopVerificationThreads() {
        if(infoThread != null) {
            infoThread.interrupt();
        }

        if(verifyThread != null) {
            verifyThread.interrupt();
        }
    }

    public void onInfoResult(int result) {
        resultCode = result;

        // -1 is success; any other value becomes the setup step's error code.
        if(result == -1) {
            if(ServiceSettings.secureEnabled) {
                com.crittercism.app.a_2.a(accountInfo.username);
            }

            setupState.markSuccess();

            // Verification waits for the setup step; start it once that has succeeded
            if (inputState.state == StepState.INFO_COLLECTED) {
                startVerification(verificationListener);
            }
        } else {
            setupState.markFailed(result);
        }
    }

    public boolean isInputSubmitted() {
        // True from submitVerification onward, including after verification has finished or
        // failed; resetInputState makes it false again.
        return inputState.state != StepState.WAITING_FOR_INPUT;
    }

    public void submitVerification(VerificationListener listener) {
        inputState.state = StepState.INFO_COLLECTED;
        verificationListener = listener;

        // If setup hasn't succeeded yet, onInfoResult starts verification later, provided the
        // input step is still INFO_COLLECTED then.
        if(setupState.state == StepState.COMPLETED_SUCCESS) {
            startVerification(listener);
        }
    }

    public void setInputVerifying(BroadcastReceiver receiver) {
        inputState.state = StepState.VERIFYING;
    }

    public void onVerifyResult(int result) {
        resultCode = result;

        if(result == -1) {
            inputState.markSuccess();
        } else {
            inputState.markFailed(result);
        }
    }

    public void markVerifyStateVerifying() {
        verifyState.state = StepState.VERIFYING;
    }

    public void onVerifyStepResult(int result) {
        if(result == -1) {
            // Sets the state directly rather than through markSuccess or markFailed, so
            // verifyState.errorCode is left unchanged.
            verifyState.state = StepState.COMPLETED_SUCCESS;
        } else {
            verifyState.state = StepState.COMPLETED_FAIL;
        }
    }

    public boolean isInfoCompleted() {
        return setupState.state == StepState.COMPLETED_SUCCESS;
    }

    public void resetInfoState() {
        setupState.state = StepState.WAITING_FOR_INPUT;
    }

    public void resetVerifyState() {
        verifyState.state = StepState.WAITING_FOR_INPUT;
    }

    public boolean isVerifyRunning() {
        // False whenever no email was set, whatever the input state.
        return email != null && inputState.isVerifying();
    }

    public boolean isInputCompleted() {
        // A null email counts as completed whatever the input state; isInputFinished treats it the
        // same way.
        return email == null || inputState.state == StepState.COMPLETED_SUCCESS;
    }

    public void resetInputState() {
        inputState.state = StepState.WAITING_FOR_INPUT;
    }

    public boolean isInfoFinished() {
        // True once setup has ended either way; isInfoCompleted is the check for success only.
        return setupState.state == StepState.COMPLETED_SUCCESS || setupState.state == StepState.COMPLETED_FAIL;
    }

    public boolean isInputFinished() {
        return email == null || inputState.state == StepState.COMPLETED_SUCCESS
                || inputState.state == StepState.COMPLETED_FAIL;
    }

    public boolean isVerifyStateVerifying() {
        return verifyState.isVerifying();
    }

    public void setProgress(ActivationProgress progress){
    	this.progress = progress;
    }
    
    public ActivationProgress getProgress(){
    	return this.progress;
    }

    /** "etp" followed by at most the first 12 characters of the derived id, never including its last character. */
    public static String buildAccountPrefix(Context context, String username) {
        String encoded = DeviceIdUtil.deriveDeviceId(context, username);

        // Example: a 20-character id gives min(19, 12) = 12 characters and a 5-character id gives
        // 4. An empty id gives -1, and substring throws.
        int max = Math.min(encoded.length() - 1, 12);

        return "etp" + encoded.substring(0, max);
    }
    
    public static int progressToCode(ActivationProgress progress) {
    	// -101 stands for null or any progress not listed; the listed steps map to 100 upward in
    	// order.
    	int progressCode = -101;
        if (progress != null) {
        	if(progress.equals(ActivationProgress.PROGRESS_SETUP_START)){progressCode = 100;}
        	else if(progress.equals(ActivationProgress.PROGRESS_SETUP_EMAIL)){progressCode = 101;}
        	else if(progress.equals(ActivationProgress.PROGRESS_REGISTER_PHONE)){progressCode = 102;}
        	else if(progress.equals(ActivationProgress.PROGRESS_SETUP_EMAIL_ADV)){progressCode = 103;}
        	else if(progress.equals(ActivationProgress.PROGRESS_VERIFICATION_EMAIL_END)){progressCode = 104;}
        	else if(progress.equals(ActivationProgress.PROGRESS_VERIFICATION_PHONE_END)){progressCode = 105;}
        	else if(progress.equals(ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS)){progressCode = 106;}
        	else if(progress.equals(ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN)){progressCode = 107;}
        	else if(progress.equals(ActivationProgress.PROGRESS_GET_POLICY_SETTING)){progressCode = 108;}
        	else if(progress.equals(ActivationProgress.PROGRESS_FINISHING)){progressCode = 109;}
        	else if(progress.equals(ActivationProgress.PROGRESS_CHOOSE_LOCK_TYPE)){progressCode = 110;}
        	else if(progress.equals(ActivationProgress.PROGRESS_SET_PASSWORD)){progressCode = 111;}
        	else if(progress.equals(ActivationProgress.PROGRESS_SET_LOCK_PATTERN)){progressCode = 112;}
        	else if(progress.equals(ActivationProgress.PROGRESS_SET_PIN)){progressCode = 113;}
        	else if(progress.equals(ActivationProgress.PROGRESS_LOCK_PATTERN_VERIFICATION)){progressCode = 114;}
        	else if(progress.equals(ActivationProgress.PROGRESS_FINISH)){progressCode = 114;}
        }
        return progressCode;
    }
}
