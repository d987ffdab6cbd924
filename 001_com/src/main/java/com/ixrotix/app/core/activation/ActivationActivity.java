/*
 * Runs a multi-screen device activation flow on one activity, swapping fragments in a single
 * content frame as activation moves through setup, permissions, activation and finish steps.
 * Verification, install and policy callbacks from ActivationManager arrive on other threads and
 * re-enter through postStep, which moves work to the UI thread. onStepFinish starts any pending
 * manager action, nextStep computes and records the next step and progress, and showProgress shows
 * the matching fragment. The fields progress, pendingProgress, errorType and credentialsProvided
 * carry state across these callbacks, and the top bar slides aside to reveal a help panel.
 */
package com.ixrotix.app.core.activation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.IntegerIds;
import com.ixrotix.app.core.LauncherLoader;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.mdm.MDMPreferences;
import com.ixrotix.mdm.MDMService;
import com.ixrotix.service.ActivationSteps;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.SmsReceiver;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivationStage;
import ixrotix.util.AnalyticsTracker;

import java.util.Stack;

public class ActivationActivity extends FragmentActivity implements InfoCollectionListener, StatusListener, InstallListener, UpdateCallback, VerificationListener, ConfirmDialogCallback, ActivationCallback, ActionCallback, StepCallback {
	static final String etpPackageName = ixrotix.ServiceNames.primaryName;
	private BroadcastReceiver smsReceiver;
	private BroadcastReceiver wipeReceiver;
	private Thread policyThread;
	/**
	 * Static, so it is shared by every instance; set when the activity finishes on its way to
	 * another screen and cleared again in onResume.
	 */
	public static boolean exiting = false;
	private int progressValue;
	private String statusMessage;
	TopBar topBar;
	RelativeLayout.LayoutParams topBarParams;
	FrameLayout contentContainer;
	RelativeLayout.LayoutParams contentParams;
	HelpView helpView;
	/**
	 * Set as soon as a slide starts, before its animation ends, so back presses and touches treat
	 * the sidebar as open or closed at once.
	 */
	boolean menuOpen;
	/**
	 * Chooses between property animation on the views' x (API 11 and up) and margin animation
	 * through a compatibility ValueAnimator.
	 */
	private boolean animationSupported;
	BaseActivationFragment currentFragment;
	BaseActivationFragment previousFragment;
	EmailSetupFragment emailFragment;
	RegisterPhoneFragment phoneFragment;
	ActivationFragment activatingFragment;
	AdvancedSetupFragment advancedEmailFragment;
	SetDefaultPermissionsFragment defaultPermissionsFragment;
	SetDefaultAdminFragment defaultAdminFragment;
	/**
	 * Kept for the flow's own use; stays false in the code here.
	 */
	boolean pendingFlag;
	/**
	 * The progress last chosen by nextStep; onBackPressed branches on it and it is mirrored into
	 * ActivationManager.
	 */
	ActivationProgress progress;
	/**
	 * Where activation resumes after a detour through the permission screens; set in nextStep and
	 * cleared only by releaseResources.
	 */
	private ActivationProgress pendingProgress;
	ChooseLockTypeFragment lockTypeFragment;
	SetupPasswordFragment passwordFragment;
	SetupPinFragment pinFragment;
	SetupLockPatternFragment patternFragment;
	FinishActivationFragment finishFragment;
	com.ixrotix.app.email.service.IAccountCheckingService accountCheckingService;
	/**
	 * True once credentials pushed through MDMPreferences were used without showing the email
	 * screen, so a later email verification failure ends the activity instead of offering the
	 * advanced screen.
	 */
	public boolean credentialsProvided = false;
	protected ServiceConnection accountServiceConnection;
	Thread phoneReminderThread;
	/**
	 * Minus one means no cached width; onConfigurationChanged resets it so the next getScreenWidth
	 * reads the display again.
	 */
	private int cachedWidth = -1;
	/**
	 * Kept for the flow's own use; stays false in the code here.
	 */
	boolean pendingRestore;
	/**
	 * A retry dialog built while the state was saved; onResume shows it and drops the reference.
	 */
	ActivationMessageDialog pendingRetryDialog;
	Handler uiHandler = new ActivationActivityHandler(this);
	Object stateLock = new Object();
	Handler statusHandler = new ActivationStatusHandler(this);
	Handler errorHandler = new ActivationMessageHandler(this);
	/**
	 * Once true, showFragment refuses further fragment transactions while the activity is being
	 * torn down.
	 */
	boolean destroying = false;
	/**
	 * Tells onCancel which retry path the last error dialog belongs to.
	 */
	ActivationAction errorType;
	/**
	 * History of recorded step and progress pairs, kept free of consecutive duplicates by
	 * recordStep.
	 */
	Stack stepHistory = new Stack();
	Handler cleanupHandler = new ActivationTaskHandler(this);
	/**
	 * Static, set in onSaveInstanceState and cleared in onResume; while set, showRetryGetPolicy
	 * defers its dialog because showing it would need a state change after saving.
	 */
	private static boolean instanceSaved;


	//------------------------------------------------------------------------------------
	// Activity lifecycle
	//------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activation);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.STARTED);

		Intent openingIntent = this.getIntent();
		// The screenlock extra skips the wipe and resumes at the activating screen instead of
		// starting from setup.
		boolean screenLockedFromUninstaller = openingIntent.getBooleanExtra("screenlock", false);

		// Registered before anything else starts, so the completion broadcast of the wipe started
		// below cannot be missed.
		ActivationUnregisterReceiver receiver = new ActivationUnregisterReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("etp.android.intent.action.WIPE_ETP_DATA_COMPLETED");
		registerReceiver(receiver, intentFilter);
		wipeReceiver = receiver;

		topBar = (TopBar)findViewById(ViewIds.top_bar);
		topBar.setListener(this);
		topBar.setHighlighted(false);
		// Zero step and zero progress leave the indicator blank until the first step is shown.
		topBar.setStep(0,0);

		topBarParams = (RelativeLayout.LayoutParams)topBar.getLayoutParams();

		contentContainer = (FrameLayout)findViewById(ViewIds.content_frame);
		contentParams = (RelativeLayout.LayoutParams)contentContainer.getLayoutParams();

		helpView = (HelpView)findViewById(ViewIds.help_view);

		// API 11 introduced View.setX and ObjectAnimator; older devices fall back to moving layout
		// margins.
		animationSupported = Build.VERSION.SDK_INT >= 11;

		destroying = false;

		// Created up front and given this as listener, because showStatusMessage and
		// clearStatusMessage do nothing while it is null.
		activatingFragment = new ActivationFragment();
		activatingFragment.setActivationListener(this);

		if (!screenLockedFromUninstaller) {
			// Posting through the UI thread lets onCreate return before the first step runs; the
			// wipe below then starts in the background.
			postStep(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_SETUP_START, StepResult.STATUS_OK);

			//wipe existing ETP data before activation
			startWipeService(getApplication(), true, null, "activation", getString(AppStrings.wipe_title), getString(AppStrings.wipe_message), 200);
		} else {//screen lock flow: continue at the activating fragment
			this.postStep(ActivationStep.STEP_ACTIVATION, ActivationProgress.PROGRESS_FINISHING, StepResult.STATUS_OK);
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		exiting = false;
		instanceSaved = false;

		// A retry dialog deferred while the state was saved can be shown safely now.
		if(pendingRetryDialog != null) {
			pendingRetryDialog.show(getSupportFragmentManager(), "retry_get_policy");
			pendingRetryDialog = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The width cached before rotation no longer holds, so the cache is cleared before reading
		// it again.
		cachedWidth = -1; //override cached value

		int width = getScreenWidth();

		// The sidebar is open only when the content is shifted, so a closed sidebar is left alone;
		// an open one is moved to the new offset, for example width 1920 and a 120-pixel next
		// button give an x of -1800.
		if (!animationSupported) {
			if (contentParams.leftMargin != 0) {
				int toX = -(width - topBar.getNextButtonWidth());
				contentParams.leftMargin = toX;
				contentParams.rightMargin = -toX;
				contentContainer.setLayoutParams(contentParams);
				topBarParams.leftMargin = toX;
				topBarParams.rightMargin = -toX;
				topBar.setLayoutParams(topBarParams);
			}
		} else {
			if (contentContainer.getX() != 0) {
				int toX = -(width - topBar.getNextButtonWidth());
				contentContainer.setX(toX);
				topBar.setX(toX);
			}
		}

		// The pattern fragment is replaced by a fresh one; the new instance differs from
		// currentFragment, so showFragment accepts it.
		if(currentFragment == patternFragment) {
			//recreate the pattern fragment for the new configuration
			patternFragment = new SetupLockPatternFragment();
			showFragment(patternFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		instanceSaved = true;
	}

	/**
	 * Reads the display width once and serves later calls from cachedWidth until a configuration
	 * change resets it to minus one.
	 */
	private int getScreenWidth() {
		if (cachedWidth != -1) {
			return cachedWidth;
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			cachedWidth = metrics.widthPixels;
			return cachedWidth;
		}
	}

	/**
	 * Returns true only when a different fragment was actually committed, so callers run their
	 * start-up actions once per switch. commitAllowingStateLoss lets the replace go through even
	 * after onSaveInstanceState, accepting that it may be lost on restore.
	 */
	boolean showFragment(BaseActivationFragment fragment) {
		boolean handled;
		if (fragment != currentFragment && !destroying) {
			previousFragment = currentFragment;
			currentFragment = fragment;
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(ViewIds.content_frame, fragment);
			transaction.commitAllowingStateLoss();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	//true when MDM pushed none of the advanced server settings for the account type
	private boolean isMdmInfoComplete(MDMPreferences prefs) {
		boolean complete = true;
		// For EXCHANGE any filled domain, server or user name makes the info incomplete; for
		// LOTUS_TRAVELER the same holds for server path, server and user name; other types count
		// as complete.
		if (prefs.getString("com.ixrotix.mdm.activation_ac_type", "").equals("EXCHANGE")) {
			if (isFilled(prefs.getString("com.ixrotix.mdm.activation_exchange_domain", ""), "") ||
					isFilled(prefs.getString("com.ixrotix.mdm.activation_exchange_server", ""), "") ||
					isFilled(prefs.getString("com.ixrotix.mdm.activation_exchange_username", ""), "")) {
				complete = false;
			}
		} else if (prefs.getString("com.ixrotix.mdm.activation_ac_type", "").equals("LOTUS_TRAVELER")) {
			if (isFilled(prefs.getString("com.ixrotix.mdm.activation_ln_server_path", ""), "") ||
					isFilled(prefs.getString("com.ixrotix.mdm.activation_ln_server", ""), "") ||
					isFilled(prefs.getString("com.ixrotix.mdm.activation_ln_username", ""), "")) {
				complete = false;
			}
		}
		return complete;
	}

	/**
	 * Returns false for null and for a value equal to the default, so isFilled("", "") is false
	 * and isFilled("a", "") is true.
	 */
	public boolean isFilled(String variable, String defaultValue) {
		boolean filled;
		if (variable != null && !variable.equals(defaultValue))
			filled = true;
		else
			filled = false;
		return filled;
	}

	/**
	 * Maps a progress to its fragment and shows it. Email progress is first checked against
	 * credentials pushed through MDMPreferences, which may skip the screen or redirect to the
	 * advanced one.
	 */
	void showProgress(ActivationProgress progress) {
		//if MDM pushed pw and email, use them directly
		// if they are empty or incomplete, show setup screen
		if (progress == ActivationProgress.PROGRESS_SETUP_EMAIL
				|| progress == ActivationProgress.PROGRESS_SETUP_EMAIL_ADV) {
			MDMPreferences mdmPrefs = new MDMPreferences(this);
			String pw = "";
			String email = "";
			String accountType = mdmPrefs.getString("com.ixrotix.mdm.activation_ac_type", "");
			// Null is folded to an empty string so the equals checks below cannot throw.
			if (accountType == null) {
				accountType = "";
			}
			if (accountType.equals("EXCHANGE")) {
				email = mdmPrefs.getString("com.ixrotix.mdm.activation_exchange_email", "");
				pw = mdmPrefs.getString("com.ixrotix.mdm.activation_exchange_password", "");
			} else if (accountType.equals("LOTUS_TRAVELER")) {
				email = mdmPrefs.getString("com.ixrotix.mdm.activation_ln_email", "");
				pw = mdmPrefs.getString("com.ixrotix.mdm.activation_ln_password", "");
			}
			if (progress == ActivationProgress.PROGRESS_SETUP_EMAIL) {
				Log.i ("MDM - ActivationActivity", "original progress " + "PROGRESS_SETUP_EMAIL");
			} else {
				Log.i ("MDM - ActivationActivity", "original progress " + "PROGRESS_SETUP_EMAIL_ADV");
			}
			// Only the simple email progress with no advanced server fields pushed may skip the
			// screen. Example: EXCHANGE with email and password set and no domain, server or user
			// name creates the account and finishes the step at once; an empty password shows the
			// simple screen instead.
			if (isMdmInfoComplete(mdmPrefs) && progress == ActivationProgress.PROGRESS_SETUP_EMAIL) {
				if (emailFragment == null)
					emailFragment = new EmailSetupFragment();
				if (isFilled(email, "") && isFilled(pw, "")) {
					Log.i("MDM - ActivationActivity", "both pw and email are here");
					ActivationManager manager = ActivationManager.getInstance(this);
					manager.createAccountInfo(email, pw);
					manager.setAccountDeviceId(ActivationManager.buildAccountPrefix(this, email));
					credentialsProvided = true;
					// Finishes the step as if the user had pressed next; the return keeps the
					// email screen from being shown afterwards.
					onStepFinish(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_SETUP_EMAIL, StepResult.STATUS_NEXT);
					return;
				} else {
					Log.i("MDM - ActivationActivity", "not enough info, showing simple setup now");
				}
			} else {
				Log.i ("MDM - ActivationActivity", "go to adv setup now");
				// Advanced server fields were pushed, or the advanced screen was asked for, so the
				// advanced screen is shown whatever the account type.
				progress = ActivationProgress.PROGRESS_SETUP_EMAIL_ADV;
			}

		}
		BaseActivationFragment fragment;
		Log.d("MDM - ActivationActivity", "show next installation " + progress);
		helpView.showProgress(progress);
		switch (progress) {
			case PROGRESS_SETUP_EMAIL:
				if (emailFragment == null)
					emailFragment = new EmailSetupFragment();
				fragment = emailFragment;
				// Account checking starts only when the email fragment newly becomes current, not
				// when it is already shown.
				if (showFragment(fragment)) {
					startSetupEmail();
				}
				break;

			case PROGRESS_REGISTER_PHONE:
				if (phoneFragment == null)
					phoneFragment = new RegisterPhoneFragment();
				fragment = phoneFragment;
				showFragment(fragment);
				break;

			case PROGRESS_SETUP_EMAIL_ADV:
				if (advancedEmailFragment == null)
					advancedEmailFragment = new AdvancedSetupFragment();
				fragment = advancedEmailFragment;
				showFragment(fragment);
				break;

			case PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS:
				if (defaultPermissionsFragment == null)
					defaultPermissionsFragment = new SetDefaultPermissionsFragment();
				fragment = defaultPermissionsFragment;
				showFragment(fragment);
				break;
			case PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN:
				if (defaultAdminFragment == null)
					defaultAdminFragment = new SetDefaultAdminFragment();
				fragment = defaultAdminFragment;
				showFragment(fragment);
				break;

			// Falls through on purpose: fetching policy and finishing share the activating
			// fragment.
			case PROGRESS_GET_POLICY_SETTING:

			case PROGRESS_FINISHING:
				if (activatingFragment == null) {
					activatingFragment = new ActivationFragment();
				}
				// onActivatingShown may restart the phone reminder, and only when the activating
				// fragment newly becomes current.
				if (showFragment(activatingFragment)) {
					onActivatingShown();
				}
				break;
			case PROGRESS_CHOOSE_LOCK_TYPE:
				if (lockTypeFragment == null) {
					lockTypeFragment = new ChooseLockTypeFragment();
				}
				fragment = lockTypeFragment;
				showFragment(fragment);
				break;
			case PROGRESS_SET_PASSWORD:
				if (passwordFragment == null) {
					passwordFragment = new SetupPasswordFragment();
				}
				fragment = passwordFragment;
				showFragment(fragment);
				break;
			case PROGRESS_SET_PIN:
				if (pinFragment == null) {
					pinFragment = new SetupPinFragment();
				}
				fragment = pinFragment;
				showFragment(fragment);
				break;
			case PROGRESS_SET_LOCK_PATTERN:
				if (patternFragment == null) {
					patternFragment = new SetupLockPatternFragment();
				}
				fragment = patternFragment;
				showFragment(fragment);
				break;
			case PROGRESS_FINISH:
				if (finishFragment == null) {
					finishFragment = new FinishActivationFragment();
				}
				fragment = finishFragment;
				showFragment(fragment);
				break;
		}
	}

	/**
	 * Synchronized because callbacks from several threads lead here. A STATUS_NEXT result first
	 * starts the manager work for the screen being left, then nextStep picks the next progress,
	 * showProgress shows it, and the top bar is redrawn with a highlight when the step failed.
	 */
	public synchronized void onStepFinish(ActivationStep step, ActivationProgress progress, StepResult way) {
		Log.d("MDM - ActivationActivity", String.format("onStepFinish step:%s progress:%s way:%s current :%s", step, progress, way, this.progress));
		
		if (progress != null) {
			if (way == StepResult.STATUS_NEXT) {
				ActivationManager manager = ActivationManager.getInstance(this);
				switch (progress) {
					case PROGRESS_SETUP_EMAIL:
						// A flagged manager leaves the flow for the update screen, and the return
						// skips the state update below.
						if (ActivationManager.getInstance(this).isFlagged()) {
							launchUpdateApps();
							return;
						} else {
							// An error still shown on the email screen triggers verification with
							// all flags false instead of a new update.
							if (emailFragment.isErrorShown()) {
								showVerificationResult(false, false, false, false);
								return;
							} else
								manager.startUpdate(this, this);
						}
						break;
					case PROGRESS_REGISTER_PHONE:
						manager.submitVerification(this);
						break;
					case PROGRESS_SETUP_EMAIL_ADV:
						manager.startUpdate(this, this);
						break;
				}
			}
		}

		boolean handled = nextStep(step, progress, way);
		showProgress(this.progress);

		// The handled flag from nextStep also shifts the step and progress codes drawn in the bar.
		topBar.setHighlighted(handled);
		int stepCode = toStepCode(currentFragment.getStep(), handled);
		int progressCode = toProgressCode(currentFragment.getProgress(), handled);
		topBar.setStep(stepCode, progressCode);
	}

	/**
	 * Computes the next step and progress from the one just finished, stores the result in the
	 * progress field and in ActivationManager, reports it through MDMService and records it.
	 * Returns true when the step failed or a verification failure forced a return to an earlier
	 * screen.
	 */
	boolean nextStep(ActivationStep step, ActivationProgress progress, StepResult way) {		
		ActivationStep nextStep = step;
		ActivationProgress nextProgress = progress;

		Log.d("MDM - ActivationActivity", String.format("InstallationStep(%s, %s, %s)", step, progress, way));
		
		switch (step) {
			case STEP_FINISH:
				break;
			case STEP_PERMISSIONS:
				// Default permissions lead to default admin; admin, or any other permission
				// progress, returns to activation at the saved pendingProgress, or at policy
				// fetching when none was saved.
				switch (progress) {
					case PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS:
						nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN;
						break;
					case PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN:
						nextStep = ActivationStep.STEP_ACTIVATION;
						if (pendingProgress != null)
							nextProgress = pendingProgress;
						else
							nextProgress = ActivationProgress.PROGRESS_GET_POLICY_SETTING;
						break;
					default:
						nextStep = ActivationStep.STEP_ACTIVATION;
						if (pendingProgress != null)
							nextProgress = pendingProgress;
						else
							nextProgress = ActivationProgress.PROGRESS_GET_POLICY_SETTING;
						break;
				}
				break;
			case STEP_SETUP:
				switch (progress) {
					case PROGRESS_SETUP_START:
						nextProgress = ActivationProgress.PROGRESS_SETUP_EMAIL;
						break;
					case PROGRESS_SETUP_EMAIL:
						nextProgress = ActivationProgress.PROGRESS_REGISTER_PHONE;
						break;
					// After email verification the flow goes to permissions only when the phone
					// input was already submitted; otherwise the phone screen comes next.
					case PROGRESS_VERIFICATION_EMAIL_END:
						if (ActivationManager.getInstance(this).isInputSubmitted()) {
							nextStep = ActivationStep.STEP_PERMISSIONS;
							nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS;
						} else {
							nextProgress = ActivationProgress.PROGRESS_REGISTER_PHONE;
						}
						break;
					case PROGRESS_VERIFICATION_PHONE_END:
						nextStep = ActivationStep.STEP_PERMISSIONS;
						nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS;
						break;
					case PROGRESS_REGISTER_PHONE:
						nextStep = ActivationStep.STEP_PERMISSIONS;
						nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS;
						break;
				}
				break;
			case STEP_ACTIVATION:
				// Any failure during activation sends the flow back to fetching the policy.
				if (way == StepResult.STATUS_FAIL) {
					nextProgress = ActivationProgress.PROGRESS_GET_POLICY_SETTING;
				} else {
					// Always true inside this case; the switch below advances one progress per
					// finished screen.
					if (step == ActivationStep.STEP_ACTIVATION) {
						//next progress
						switch (nextProgress) {
							case PROGRESS_GET_POLICY_SETTING:
								nextProgress = ActivationProgress.PROGRESS_FINISHING;
								break;
							case PROGRESS_FINISHING:
								nextProgress = ActivationProgress.PROGRESS_CHOOSE_LOCK_TYPE;
								break;
							case PROGRESS_CHOOSE_LOCK_TYPE:
								// The token names the chosen lock type. "none" stores an empty
								// screen lock password with the current time and goes straight to
								// finish; "link", "pattern" and "pin" open their own set-up
								// screens; anything else also goes to finish.
								String type = ActivationManager.getInstance(this).getToken();
								if (type.equals("none")) {
									SettingsStore.put(this, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_last_update_time", String.valueOf(System.currentTimeMillis()));
									ixrotix.util.EtpCoreUtil.saveScreenLockPassword(this, "", "");
									nextProgress = ActivationProgress.PROGRESS_FINISH;
								} else if (type.equals("link")) {
									nextProgress = ActivationProgress.PROGRESS_SET_PASSWORD;
								} else if (type.equals("pattern")) {
									nextProgress = ActivationProgress.PROGRESS_SET_LOCK_PATTERN;
								} else if (type.equals("pin")) {
									nextProgress = ActivationProgress.PROGRESS_SET_PIN;
								} else {
									nextProgress = ActivationProgress.PROGRESS_FINISH;
								}
								break;
							case PROGRESS_SET_PASSWORD:
								nextProgress = ActivationProgress.PROGRESS_FINISH;
								break;
							case PROGRESS_SET_PIN:
								nextProgress = ActivationProgress.PROGRESS_FINISH;
								break;
							case PROGRESS_SET_LOCK_PATTERN:
								nextProgress = ActivationProgress.PROGRESS_FINISH;
								break;
						}
					}
					Log.d("MDM - ActivationActivity", "Background step is ACTIVATING" + ", nextProgress:" + nextProgress + " mProgress:" + this.progress);

					// Before an activation screen is shown, pending permission setup takes
					// priority. The computed progress is parked in pendingProgress, for example
					// CHOOSE_LOCK_TYPE after FINISHING, and the permission screens run first;
					// leaving them returns to the parked progress.
					if (SetDefaultPermissionsFragment.isSetupIncomplete(this)) {
						pendingProgress = nextProgress;
						nextStep = ActivationStep.STEP_PERMISSIONS;
						nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS;
						break;
					}
					if (SetDefaultAdminFragment.isAvailable(this)) {
						pendingProgress = nextProgress;
						nextStep = ActivationStep.STEP_PERMISSIONS;
						nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN;
					}
				}
			break;
		}
		// Permission screens that have nothing to do are skipped: with permissions already set the
		// flow moves to admin, and with no admin screen available it returns to activation at the
		// parked progress and records that permissions are done.
		if (nextStep == ActivationStep.STEP_PERMISSIONS) {
			if (nextProgress == ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS) {
				if (!SetDefaultPermissionsFragment.isSetupIncomplete(this)) {
					nextProgress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN;
				}
			}
			if (nextProgress == ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN) {
				if (!SetDefaultAdminFragment.isAvailable(this)) {
					nextStep = ActivationStep.STEP_ACTIVATION;
					if (pendingProgress != null)
						nextProgress = pendingProgress;
					else
						nextProgress = ActivationProgress.PROGRESS_GET_POLICY_SETTING;

					AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.PERMISSIONS_DONE);
				}
			}
		}

		//go back to phone or email setup if their verification failed
		boolean errorOccurred = false;
		// Failures are checked only when heading to policy fetching. A finished but incomplete
		// phone input returns to the phone screen; a finished but incomplete email check returns
		// to the advanced email screen and wins when both failed.
		if (nextProgress == ActivationProgress.PROGRESS_GET_POLICY_SETTING) {
			if (ActivationManager.getInstance(this).isInputFinished() && !ActivationManager.getInstance(this).isInputCompleted()) {
				nextProgress = ActivationProgress.PROGRESS_REGISTER_PHONE;
				//show failed message
				errorOccurred = true;
			}
			if (ActivationManager.getInstance(this).isInfoFinished() && !ActivationManager.getInstance(this).isInfoCompleted()) {
				nextProgress = ActivationProgress.PROGRESS_SETUP_EMAIL_ADV;
				//show email/pw has error toast
				errorOccurred = true;
				// Pushed credentials that fail verification cannot be fixed on screen, so the
				// status -101 is reported, the activity finishes and the progress is left
				// unchanged.
				if (credentialsProvided) {
					Toast.makeText(this, getResources().getString(AppStrings.mdm_info_invalid), Toast.LENGTH_LONG).show();
					Log.i("MDM - ActivationActivity", "MDM supplied info is wrong, activaition ends");
					try {
						MDMService.getCallback().onStatus(-101);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
					return true;
				}
			}
		}

		// The manager keeps its own copy of the progress, and the code from progressToCode is
		// reported through the MDMService callback on every step change.
		this.progress = nextProgress;
		ActivationManager.getInstance(this).setProgress(this.progress);
		try {
			MDMService.getCallback().onStatus(ActivationManager.progressToCode(this.progress));
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Log.d("MDM - ActivationActivity", String.format("NextInstallationStep(%s, %s, %s)", nextStep, nextProgress, way));
		recordStep(new ActivationState(nextStep, nextProgress, way));

		boolean handled;
		// STATUS_FAIL, or a return forced above, yields true, which onStepFinish uses to highlight
		// the top bar and choose its codes.
		if (way == StepResult.STATUS_FAIL || errorOccurred) {
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}

	//------------------------------------------------------------------------------------
	// Verification callbacks
	//------------------------------------------------------------------------------------

	// step 1: email verification
	@Override
	public void onEmailVerificationStart() {
		Log.i("MDM - ActivationActivity", "onEmailVerificationStart()");
		progressValue = 0;
		statusMessage = getResources().getString(AppStrings.verifying_email);
		showStatusMessage(statusMessage, progressValue);
		// Marks the info check as running in the manager, whose finished and completed flags
		// nextStep reads later.
		ActivationManager.getInstance(this).markInfoVerifying();
	}

	@Override
	public void onResult(int result) {
		Log.i("MDM - ActivationActivity", "onEmailVerificationEnd():" + result);
		runOnUiThread(new ActivationDeviceAdminRunnable(this, result));
		if (result == -1) {
			// Unbinding comes before stopService, and each reference is cleared so
			// releaseResources does not repeat the work.
			if (accountServiceConnection != null) {
				unbindService(accountServiceConnection);
				accountServiceConnection = null;
			}
			if (accountCheckingService != null) {
				Intent intent = new Intent();
				intent.setClassName(etpPackageName, "com.ixrotix.app.email.service.AccountCheckingService");
				stopService(intent);
				accountCheckingService = null;
			}

			AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.EMAIL_VERIFIED);
		}

		postStep(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_VERIFICATION_EMAIL_END, StepResult.STATUS_OK);
		return;
	}


	/**
	 * Moves a step change onto the UI thread, so callbacks from worker threads can move the flow
	 * safely.
	 */
	private void postStep(ActivationStep step, ActivationProgress progress, StepResult way) {
		runOnUiThread(new ActivationStepRunnable(this, step, progress, way));
	}

	@Override
	public void onDestroy() {
		Log.d("MDM - ActivationActivity", "destroy installer activity");
		// Set first so fragment switches posted during teardown are refused by showFragment.
		destroying = true;

		if (wipeReceiver != null) {
			try {
				unregisterReceiver(wipeReceiver);
			} catch (IllegalArgumentException e) {
				// the receiver already unregistered itself on the wipe broadcast
			}
			wipeReceiver = null;
		}

		releaseResources();

		super.onDestroy();
	}
	
	/**
	 * Stops every worker this activity started: the policy thread, the account checking binding
	 * and service, the SMS receiver, the manager's verification and install work and the reminder
	 * thread. clearInstance runs after the stop calls so they act on the current manager.
	 */
	private void releaseResources() {
		if (policyThread != null) {
			policyThread.interrupt();
		}

		if (accountServiceConnection != null) {
			unbindService(accountServiceConnection);
			accountServiceConnection = null;
		}
		if (accountCheckingService != null) {
			Intent intent = new Intent();
			intent.setClassName(etpPackageName, "com.ixrotix.app.email.service.AccountCheckingService");
			stopService(intent);
			accountCheckingService = null;
		}
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}

		ActivationManager.getInstance(this).stopVerificationThreads();
		ActivationManager.getInstance(this).stopInstall();
		ActivationManager.getInstance(this).clearInstance();

		cleanup();

		pendingProgress = null;
	}

	//------------------------------------------------------------------------------------
	// Phone verification callbacks
	//------------------------------------------------------------------------------------
	//step 2: listen for the activation SMS
	@Override
	public void onReceived(BroadcastReceiver verifyReceiver) {
		// A receiver from an earlier attempt is unregistered first, so only one stays registered.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}

		progressValue = getResources().getInteger(IntegerIds.progress_phone_verification);
		statusMessage = getResources().getString(AppStrings.verifying_phone);
		ActivationManager.getInstance(this).setInputVerifying(verifyReceiver);
		Log.i("MDM - ActivationActivity", "onPhoneVerificationStart()");
		showStatusMessage(statusMessage, progressValue);

		//enable the receiver
		ComponentName componentName = new ComponentName(this, SmsReceiver.class);
		PackageManager pacakgeManager = getPackageManager();
		pacakgeManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		smsReceiver = verifyReceiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED");
		
		// add etp link intentFilter
		intentFilter.addAction("com.ixrotix.app.etplink.REQUESTID_RECEIVED");
		registerReceiver(smsReceiver, intentFilter, "com.ixrotix.permission.RECEIVE_ACTIVATION_SMS", null);

		// Starts the reminder only if the activating fragment is current; otherwise
		// onActivatingShown starts it later.
		startPhoneReminder();
	}

	@Override
	public void onComplete2() {
		return;
	}

	//-------------------------------------------------------------------------------------
	//step 2.1: phone verification result
	@Override
	public void onCode(int result) {
		ActivationManager.getInstance(this).onVerifyResult(result);
		Log.i("MDM - ActivationActivity", "onPhoneVerificationEnd():" + result);

		// The SmsReceiver component is disabled only when a receiver was registered, mirroring the
		// enable in onReceived.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;

			ComponentName componentName = new ComponentName(this, SmsReceiver.class);
			PackageManager packageManager = getPackageManager();
			packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}

		cleanup();

		if (result == -1) {
			//re-form account device id
			ActivationManager manager = ActivationManager.getInstance(this);
			manager.setAccountDeviceId(ActivationManager.buildAccountPrefix(this, manager.getAccountInfo().username));

			ActivationManager.getInstance(this).startInstall(this);
			postStep(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_VERIFICATION_PHONE_END, StepResult.STATUS_OK);
		} else {
			ActivationManager manager = ActivationManager.getInstance(this);
			errorType = ActivationAction.PHONE_VERIFICATOIN;
			showRetryGetPolicy("",ActivationManager.getErrorMessage(this));

			runOnUiThread(new ActivationResumeRunnable(this));
			postStep(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_VERIFICATION_PHONE_END, StepResult.STATUS_FAIL);
		}
		return;
	}

	//step 3
	@Override
	public void onGetPolicyAndSettingsStart() {
		Log.i("MDM - ActivationActivity", "onGetPolicyAndSettings Start!");
		AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.POLICY_REQUESTED);
		progressValue = getResources().getInteger(IntegerIds.progress_get_policy);
		statusMessage = getResources().getString(AppStrings.getting_policy);
		showStatusMessage(statusMessage, progressValue);
	}

	//---------------------------------------------------------------------------------------
	//step 3.1
	@Override
	public void onPolicyProgress() {

	}

	@Override
	public void onSettingsProgress() {

	}

	//--------------------------------------------------------
	//step 4: policies and settings received
	@Override
	public void onError(int result, String errorMessage) {
		Log.i("MDM - ActivationActivity", "onGetPolicyAndSettingsEnd:" + result);
		// On -1 the step ends OK and status updates begin; otherwise errorType is set to
		// GET_POLICY so that onCancel knows which retry to run.
		if (result == -1) {
			AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.POLICY_RECEIVED);

			postStep(ActivationStep.STEP_ACTIVATION, ActivationProgress.PROGRESS_GET_POLICY_SETTING, StepResult.STATUS_OK);

			ActivationManager manager = ActivationManager.getInstance(this);
			manager.startStatusUpdates(this);
		} else {
			postStep(ActivationStep.STEP_ACTIVATION, ActivationProgress.PROGRESS_GET_POLICY_SETTING, StepResult.STATUS_FAIL);
			errorType = ActivationAction.GET_POLICY;
			showRetryGetPolicy(getResources().getString(AppStrings.get_policy_failed),errorMessage);
			runOnUiThread(new ActivationResumeRunnable2(this));
		}
	}

	//-------------------------------------------------
	//step 5 last step and finish actions
	@Override
	public void onFinished() {
		Log.i("MDM - ActivationActivity", "onFinishActivationStart!");
		progressValue = getResources().getInteger(IntegerIds.progress_finishing);
		statusMessage = getResources().getString(AppStrings.finishing_activation);
		showStatusMessage(statusMessage, progressValue);
		// The message is shown and at once cleared again, both through runnables queued on the UI
		// thread.
		clearStatusMessage();
		ActivationManager.getInstance(this).markVerifyStateVerifying();
	}

	@Override
	public void onStatusChanged(int result) {
		Log.i("MDM - ActivationActivity", "onFinishActivationEnd!" + result);
		progressValue = getResources().getInteger(IntegerIds.progress_finished);
		statusMessage = getResources().getString(AppStrings.activation_finished);
		showStatusMessage(statusMessage, progressValue);

		ActivationManager.getInstance(this).onVerifyStepResult(result);

		// On -1 the finish step ends OK and the final set-up of enableCalllogLoader runs; any
		// other result ends it with STATUS_FAIL.
		if (result == -1) {
			postStep(ActivationStep.STEP_ACTIVATION, ActivationProgress.PROGRESS_FINISHING, StepResult.STATUS_OK);

			//enable the call log loader only for phone account types
			enableCalllogLoader();
		} else {
			postStep(ActivationStep.STEP_ACTIVATION, ActivationProgress.PROGRESS_FINISHING, StepResult.STATUS_FAIL);
		}
	}


	@Override
	public com.ixrotix.app.email.service.IAccountCheckingService getRequestService() {
		return accountCheckingService;
	}

	/**
	 * Reuses one service connection across calls, but replaces the binding thread: an older thread
	 * is interrupted before a new ActivationBindThread starts.
	 */
	final void startAccountChecking() {

		if (accountServiceConnection == null) {
			accountServiceConnection = new AccountCheckingServiceConnection(this);
		}

		if (policyThread != null) {
			policyThread.interrupt();
			policyThread = null;
		}
		policyThread = new ActivationBindThread(this);
		policyThread.start();
	}

	/**
	 * Slides the content and top bar left over 500 ms, leaving a strip the width of the next
	 * button visible. Example: width 1080 with a 120-pixel button gives a target x of -960.
	 */
	public void openSidebar() {
		menuOpen = true;
		int width = getScreenWidth();
		int toX = -(width - topBar.getNextButtonWidth());
		if (!animationSupported) {
			// Older devices animate an integer from 0 to the target, and the margin listener
			// applies each value as layout margins.
			int[] values = new int[]{0, toX};
			com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(values);
			animator.setDuration(500L);
			animator.addUpdateListener(new MarginAnimationListener(this));
			animator.addListener(new AnimationEndListener(this));

			animator.start();
		} else {
			// One PropertyValuesHolder drives both animators, so the content and top bar move in
			// step and share one end listener.
			PropertyValuesHolder position = PropertyValuesHolder.ofFloat("x", 0, toX);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(contentContainer, position);
			animator.setDuration(500);
			ActivationFadeListener listener = new ActivationFadeListener(this);
			animator.addListener(listener);

			ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, position);
			titleAnimator.setDuration(500);
			titleAnimator.addListener(listener);

			animator.start();
			titleAnimator.start();
		}
	}

	/**
	 * Runs the opening animation in reverse, from the shifted x back to zero, with the closing
	 * listener.
	 */
	public void closeSidebar() {
		menuOpen = false;
		int width = getScreenWidth();
		int toX = -(width - topBar.getNextButtonWidth());
		if (!animationSupported) {
			int[] values = {toX, 0};
			com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(values);
			animator.setDuration(500L);
			animator.addUpdateListener(new MarginAnimationListener(this));
			animator.addListener(new AnimationEndListener(this));

			animator.start();
		} else {
			PropertyValuesHolder position = PropertyValuesHolder.ofFloat("x", toX, 0);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(contentContainer, position);
			animator.setDuration(500);
			ActivationFadeOutListener listener = new ActivationFadeOutListener(this);
			animator.addListener(listener);

			ObjectAnimator titleAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, position);
			titleAnimator.setDuration(500);
			titleAnimator.addListener(listener);

			titleAnimator.start();
			animator.start();
		}
	}

	//------------------------------------------------------------------------------------
	// TopBar callbacks
	//------------------------------------------------------------------------------------

	@Override
	public void toggleHelp() {
		// Opening first hides the soft keyboard, then shows the help view padded by the button
		// width so its content starts past the strip left visible.
		if (menuOpen) {
			closeSidebar();
		} else {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = getCurrentFocus();
			if (currentFocus != null)
				inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			helpView.setVisibility(View.VISIBLE);
			helpView.setLeftPadding(topBar.getNextButtonWidth());
			openSidebar();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the sidebar is open, a finger lifted inside the visible strip and below the top
		// bar's screen position plus its bottom closes the sidebar and consumes the event; all
		// other touches go on normally.
		if (menuOpen) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (ev.getX() < topBar.getNextButtonWidth()) {
					int[] location = new int[2];
					topBar.getLocationOnScreen(location);
					float pressOffset = ev.getY();
					int barY = topBar.getBottom();
					if (pressOffset > (location[1] + barY)) {
						closeSidebar();
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startWipeService(Context context, Boolean background, String wipeReason, String hiddenWipeReason, String wipeTitle, String wipeMessage, int errorCode) {
		// Under an automated UI tester the activity finishes without wiping anything.
		if (ActivityManager.isUserAMonkey()) {
			finish();
			exiting = true;
		} else {
			Intent wipeIntent = new Intent();
			// Only non-null arguments become extras, so the call from onCreate adds no wipeReason;
			// the error code is always added.
			if (background) {
				wipeIntent.putExtra("background", true);
			}
			if (wipeReason != null) {
				wipeIntent.putExtra("wipeReason", wipeReason);
			}
			if (hiddenWipeReason != null) {
				wipeIntent.putExtra("hiddenWipeReason", hiddenWipeReason);
			}
			if (wipeTitle != null) {
				wipeIntent.putExtra("wipeTitle", wipeTitle);
			}
			if (wipeMessage != null) {
				wipeIntent.putExtra("wipeMessage", wipeMessage);
			}
			wipeIntent.putExtra("wipeErrorCode", errorCode);
			wipeIntent.setComponent(new ComponentName(ixrotix.ServiceNames.primaryName, "com.ixrotix.app.core.WipeEtpDataService"));
			Log.i("MDM - ActivationActivity", "start WipeEtpDataService");
			context.startService(wipeIntent);
		}
	}

	/**
	 * Does nothing until the activating fragment exists; the update itself runs on the UI thread
	 * because callers may be worker threads.
	 */
	private void showStatusMessage(String message, int progress) {
		if (activatingFragment != null) {
			runOnUiThread(new ActivationInstallRunnable(this, message, progress));
		}
	}

	private void clearStatusMessage() {
		if (activatingFragment != null) {
			runOnUiThread(new ActivationTaskRunnable(this));
		}
	}

	//------------------------------------------------------------------------------------
	// trigger when the user tap the back button
	//------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		if (menuOpen) {
			closeSidebar();
		} else {
			ActivationStep nextStep = ActivationStep.STEP_SETUP;
			ActivationProgress nextProgress = ActivationProgress.PROGRESS_SETUP_START;
			// Email, permission, lock type and finish screens ask for confirmation before leaving.
			// Password, PIN and pattern fall through on purpose after switching to activation at
			// FINISHING, so they return to lock type choice; the phone and advanced email screens
			// restart setup from the start. Both paths stop verification threads first.
			switch (progress) {
				case PROGRESS_SETUP_EMAIL:
				case PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS:
				case PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN:
				case PROGRESS_CHOOSE_LOCK_TYPE:
				case PROGRESS_FINISH:
					showConfirmExit(getString(AppStrings.confirm_exit));
					return;
				case PROGRESS_SET_PASSWORD:
				case PROGRESS_SET_PIN:
				case PROGRESS_SET_LOCK_PATTERN:
					nextStep = ActivationStep.STEP_ACTIVATION;
					nextProgress = ActivationProgress.PROGRESS_FINISHING;
				case PROGRESS_REGISTER_PHONE:
				case PROGRESS_SETUP_EMAIL_ADV:
					ActivationManager.getInstance(this).stopVerificationThreads();
					postStep(nextStep, nextProgress, StepResult.STATUS_OK);
					break;
				case PROGRESS_GET_POLICY_SETTING:
					// During policy fetching back asks whether to stop, through the same path as a
					// completed error dialog.
					onComplete();
					break;
				// Back is ignored while activation is finishing.
				case PROGRESS_FINISHING:
					break;
				default:
					super.onBackPressed();
					break;
			}
		}
	}

	/**
	 * Stores a state only when it differs from the last one stored, so repeated reports of the
	 * same step add one entry.
	 */
	private void recordStep(ActivationState state) {
		//record the state unless it equals the last recorded one
		int counter = stepHistory.size();
		if(counter > 0) {
			ActivationState peekState = (ActivationState)stepHistory.lastElement();
			if(!state.isSameState(peekState)) {
				stepHistory.add(state);
			}
		} else {
			stepHistory.add(state);
		}
	}
	
	//------------------------------------------------------------------------------------
	// top bar step indicator
	//------------------------------------------------------------------------------------

	private int toStepCode(ActivationStep step, boolean handled) {
		int code;
		switch (step) {
			case STEP_SETUP:
				if (!handled) {
					code = 1;
				} else {
					code = 2;
				}
				break;
			case STEP_PERMISSIONS:
				code = 2;
				break;
			case STEP_ACTIVATION:
				if (!handled) {
					code = 3;
				} else {
					code = 2;
				}
				break;
			case STEP_FINISH:
				code = 4;
				break;
			default:
				code = 0;
		}
		return code;
	}

	/**
	 * Maps a progress to the position within its step, with 0 for anything unlisted. Example:
	 * REGISTER_PHONE gives 2, or 3 when handled; GET_POLICY_SETTING gives 0, or 3 when handled.
	 */
	private int toProgressCode(ActivationProgress progress, boolean handled) {
		int code;
		switch (progress) {
			case PROGRESS_SETUP_EMAIL:
				code = 1;
				break;
			case PROGRESS_REGISTER_PHONE:
				if (!handled) {
					code = 2;
				} else {
					code = 3;
				}
				break;
			case PROGRESS_SETUP_EMAIL_ADV:
				code = 3;
				break;
			case PROGRESS_PERMISSIONS_SET_DEFAULT_PERMISSIONS:
				code = 1;
				break;
			case PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN:
				code = 2;
				break;
			case PROGRESS_GET_POLICY_SETTING:
				if (!handled) {
					code = 0;
				} else {
					code = 3;
				}
				break;
			case PROGRESS_CHOOSE_LOCK_TYPE:
				code = 1;
				break;
			case PROGRESS_SET_PASSWORD:
			case PROGRESS_SET_PIN:
			case PROGRESS_SET_LOCK_PATTERN:
				code = 2;
				break;
			default:
				code = 0;
		}

		return code;
	}

	@Override
	public void onPositive() {

	}

	@Override
	public void onNeutral() {
		// While the final verification is running the user only gets a toast; otherwise all work
		// stops and the flow restarts at setup start.
		if (ActivationManager.getInstance(this).isVerifyStateVerifying()) {
			Toast.makeText(this, AppStrings.verification_in_progress, Toast.LENGTH_SHORT).show();
		} else {
			ActivationManager.getInstance(this).stopVerificationThreads();
			ActivationManager.getInstance(this).stopInstall();
			cleanup();
			postStep(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_SETUP_START, StepResult.STATUS_OK);
		}
	}
	
	@Override
	public void onNegative() {
		exitInstallerNow();
		return;
	}

	@Override
	public void onComplete() {
		// While the final verification runs, the user is asked to confirm leaving; otherwise the
		// generic activation error dialog is shown.
		if (ActivationManager.getInstance(this).isVerifyStateVerifying()) {
			showConfirmExit(getString(AppStrings.confirm_exit));
		} else {
			showErrorDialog(getString(AppStrings.activation_error));
		}
		return;
	}

	@Override
	public void onCancel() {
		// Leaves retry mode before resuming. A phone error continues as if the phone screen had
		// finished with next; a policy error runs the successful phone result path, which starts
		// install again.
		activatingFragment.setRetryMode(false);
		switch (errorType) {
			case PHONE_VERIFICATOIN:
				onStepFinish(ActivationStep.STEP_SETUP, ActivationProgress.PROGRESS_REGISTER_PHONE, StepResult.STATUS_NEXT);
				break;
			case GET_POLICY:
				onCode(-1);
				break;
			default:
				break;
		}
	}

	void showErrorDialog(String msg) {
		// Reuses a dialog already attached under the same tag and shows it only if it is not
		// attached, so repeated errors never stack copies.
		ConfirmDialogFragment dialog = (ConfirmDialogFragment)getSupportFragmentManager().findFragmentByTag("dialog");
		if (dialog == null) {
			dialog = ConfirmDialogFragment.newInstance(this, msg);
		}
		if (!dialog.isAdded()) dialog.show(getSupportFragmentManager(), "dialog");
	}

	void showRetryGetPolicy(String title, String msg) {
		ActivationMessageDialog dialog = (ActivationMessageDialog)getSupportFragmentManager().findFragmentByTag("retry_get_policy");
		if (dialog == null) {
			dialog = new ActivationMessageDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(msg);
		if (dialog.isAdded()) {
			// already shown: it keeps the text it was created with
		} else if(instanceSaved){//wait for next onResume
			pendingRetryDialog = dialog;
		}else{
			dialog.show(getSupportFragmentManager(), "retry_get_policy");
		}
	}

	void showConfirmExit(String msg) {
		ActivationConfirmDialog dialog = (ActivationConfirmDialog)getSupportFragmentManager().findFragmentByTag("confirm_exit");
		if (dialog == null) {
			dialog = ActivationConfirmDialog.newInstance(this, msg);
		}
		if (!dialog.isAdded()) dialog.show(getSupportFragmentManager(), "confirm_exit");
	}

	@Override
	public void onUpdateRequired() {
		ActivationManager.getInstance(this).collectInfoAndStart();
	}

	@Override
	public void onConfirmed() {
		exitInstallerNow();
	}

	/**
	 * Calls the base class's back handling directly, bypassing this class's own, so leaving does
	 * not ask for confirmation again.
	 */
	private void exitInstallerNow() {
		Log.i("MDM - ActivationActivity", "exit installer current progress:" + progress);
		//stop all the related stuff
		ActivationManager.getInstance(this).stopVerificationThreads();
		ActivationManager.getInstance(this).stopInstall();
		cleanup();
		super.onBackPressed();
	}

	/**
	 * Acts only while the email fragment is current: it shows the fragment's progress and starts a
	 * checking thread that receives the toast and flags.
	 */
	final void showVerificationResult(boolean emailChanged, boolean flagged, boolean wantUpdates, boolean getAdmin) {
		if (emailFragment == currentFragment) {
			emailFragment.showProgress();
			final Toast toast = Toast.makeText(this, getString(AppStrings.verifying_account), Toast.LENGTH_LONG);
			(new ActivationPermissionCheckThread(this, toast, wantUpdates, getAdmin, emailChanged)).start();
		} else {
			return;
		}
	}

	/**
	 * Saves the typed email first, so it is kept after this activity finishes and the update
	 * screen opens in a new task.
	 */
	private void launchUpdateApps() {
		if (emailFragment != null) {
			ActivationManager.getInstance(this).saveEmail(emailFragment.getEmailInput());
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, UpdateApps.class);
		startActivity(intent);
		finish();
		exiting = true;
	}

	/**
	 * Starts account checking, which showProgress triggers when the email screen newly appears.
	 */
	void startSetupEmail() {
		startAccountChecking();
	}
	void onActivatingShown() {
		Log.d("MDM - ActivationActivity", "onActivatingFragmentShown");
		ActivationManager manager = ActivationManager.getInstance(this);
		// A phone check still running when the activating screen appears gets its reminder
		// restarted.
		if (manager.isVerifyRunning()) {
			Log.d("MDM - ActivationActivity", "onActivatingFragmentShown - show phone reminder");
			startPhoneReminder();
		}
	}

	void startPhoneReminder() {
		if (currentFragment instanceof ActivationFragment) {
			// A reminder thread is reused while it is still running. A missing or finished one is
			// replaced by a new thread and started. cleanup drops the reference.
			// Nothing starts unless the activating fragment is current.
			if (phoneReminderThread == null || !phoneReminderThread.isAlive()) {
				phoneReminderThread = new ActivationCountdownThread(this);
			}
			if (!phoneReminderThread.isAlive()) {
				phoneReminderThread.start();
			}
		}
	}

	/**
	 * Interrupts a live reminder thread and drops the reference so startPhoneReminder creates a
	 * new one, then sends cleanupHandler an empty message.
	 */
	private void cleanup() {
		if (phoneReminderThread != null) {
			if (phoneReminderThread.isAlive()) {
				phoneReminderThread.interrupt();
			}
		}
		phoneReminderThread = null;

		Message message = new Message();
		message.obj = null;
		cleanupHandler.sendMessage(message);
	}

	/**
	 * Marks activation finished and cancels the activation notification. The flags 1 and 2 are
	 * PackageManager's enabled and disabled states, with DONT_KILL_APP: an active theme always
	 * disables the call log loader, and otherwise only the "phone" account type enables it.
	 */
	private void enableCalllogLoader() {
		ixrotix.util.ActivationUtil.cancelNotification(getApplicationContext());
		AppPreferences appPrefs = new AppPreferences(this);
		appPrefs.setActivationStep(ActivationSteps.stepFinished);

		if (ixrotix.util.ThemeResources.isThemeActive(this)) {
			ComponentName componentName = new ComponentName(this.getPackageName(), "com.ixrotix.app.core.CalllogLoader");
			this.getPackageManager().setComponentEnabledSetting(componentName, 2, 1);
		} else {
			ComponentName componentName = new ComponentName(this.getPackageName(), "com.ixrotix.app.core.CalllogLoader");
			if (appPrefs.getAccountType().equals("phone")) {
				Log.i("MDM - ActivationActivity", "Enable calllog loader for phone account type");
				this.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
			} else {
				Log.i("MDM - ActivationActivity", "Disable calllog loader for wifi-only account type");
				this.getPackageManager().setComponentEnabledSetting(componentName, 2, 1);
			}
		}

		AnalyticsTracker.trackActivation(this, this.getClass(), ActivationStage.FINISHED);
	}

	/**
	 * Opens LauncherLoader in a new task with the gotoEtpLauncher extra, then finishes and marks
	 * the activity as exiting.
	 */
	public void launchEtpLauncher() {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClassName (this, LauncherLoader.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("gotoEtpLauncher", true);
		startActivity(intent);
		finish();
		exiting = true;
	}
}
