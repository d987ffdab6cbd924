/*
 * A fragment that shows activation progress: a status line, a percent label with a progress bar,
 * an error area and one action button. Views are bound in onActivityCreated. Status updates that
 * arrive before the view exists are stored in pendingMessage and pendingProgress, and bindViews
 * replays them. After that, updateStatus, refreshView and postMessage post runnables to the root
 * view, so the view changes run on the UI thread. Button clicks go to the ActionCallback set
 * through setActivationListener, and retryMode decides which callback method is called.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

import ixrotix.util.AnalyticsScreen;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.EtpLog;
import ixrotix.util.TourView;
import ixrotix.util.Utils;

public class ActivationFragment extends BaseActivationFragment implements OnClickListener {
	// Main controls.
	ProgressBar progressBar;
	TextView statusText;
	TextView percentText;
	TextView errorText;
	Button actionButton;
	ScrollView scrollView;
	Activity hostActivity;

	TourView tourView;
	TextView titleText;
	
	/**
	 * Receives the action button's clicks, and stays null until setActivationListener is called;
	 * onClick checks for null before calling it.
	 */
	ActionCallback listener;
	
	// When set, the action button retries instead of cancelling.
	boolean retryMode;
	
	/**
	 * Holds the last status given while getView() was null, so bindViews can apply it once the
	 * layout exists.
	 */
	String pendingMessage;
	int pendingProgress;
	
	/**
	 * Fixed values that getStep and getProgress report for this fragment, overriding the null
	 * returns of BaseActivationFragment.
	 */
	private final ActivationStep step = ActivationStep.STEP_ACTIVATION;
	private final ActivationProgress progress = ActivationProgress.PROGRESS_GET_POLICY_SETTING;
	
	TextView subtitleText;
	TextView footerText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EtpLog.debug("Activating", "onCreateView");
		
		View v = inflater.inflate(LayoutIds.activating, container, false);
		
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached so that bindViews and onResume can use the activity without calling getActivity
        // again.
        hostActivity = getActivity();
        
        AnalyticsTracker.trackActivation(getActivity(), getClass(), AnalyticsScreen.ACTIVATING);
        
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        bindViews(getView());
	}

	private void bindViews(View root) {
		hostActivity.setTitle(getString(AppStrings.title_activating));
		
		View imgRoot = root.findViewById(ViewIds.background_root);
		Utils.setTiledBackground(hostActivity, imgRoot, Drawables.tiled_background);
		
		progressBar = (ProgressBar)root.findViewById(ViewIds.progress_bar);
		statusText = (TextView)root.findViewById(ViewIds.status_text);
		percentText = (TextView)root.findViewById(ViewIds.progress_text);
		errorText = (TextView)root.findViewById(ViewIds.error_text);
		
		// The view now exists, so this posts a ProgressRunnable with the stored values instead of
		// storing them again; it runs on a later pass of the UI loop, after binding finishes.
		updateStatus(pendingMessage, pendingProgress);
        
		actionButton = (Button)root.findViewById(ViewIds.activation_button);
		scrollView = (ScrollView)root.findViewById(ViewIds.scroll_view);
		
		tourView = (TourView)root.findViewById(ViewIds.tour_view);
		titleText = (TextView)root.findViewById(ViewIds.tour_title);
		// The tour title is optional in the layout, but the two step labels below are used without
		// a null check, so the layout must contain them.
		if (titleText != null)  {
			titleText.setText(getString(AppStrings.tour_title));
		}
		subtitleText = (TextView)root.findViewById(ViewIds.step_update);
		subtitleText.setText(getString(AppStrings.step_update));
		footerText = (TextView)root.findViewById(ViewIds.step_activation);
		footerText.setText(getString(AppStrings.step_activation));
		
		actionButton.setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	final void setStatusText(String value) {
		if (statusText != null) statusText.setText(value);
	}
	
	void setProgressValue(int progress) {
		// Only percentText is checked, because progressBar is bound in the same bindViews call;
		// for example, 42 shows "42%" and sets the bar to 42.
		if (percentText != null) {
			percentText.setText(progress + "%");
			progressBar.setProgress(progress);
		}
	}
	
	final void showErrorText(String value) {
		if (errorText != null) {
			if (errorText.getVisibility() != View.VISIBLE) errorText.setVisibility(View.VISIBLE);
			errorText.setText(value);
			// Queued on the scroll view rather than run at once, so the scroll happens after this
			// call returns and the new error text has been set.
			scrollView.post(new ScrollToBottomRunnable(this));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the action button is handled, although the listener is registered on it alone.
		if (v.getId() == ViewIds.activation_button) {		
			if (!retryMode) {
				EtpLog.debug("Activating", "cancel activation pressed");
				// In cancel mode the click is reported through onComplete.
				if (listener != null) listener.onComplete();
			} else {
				EtpLog.debug("Activating", "retry");
				// In retry mode the click is reported through onCancel.
				if (listener != null) listener.onCancel();
			}
		}
	}
	
	public void updateStatus(String message, int value) {
		// getView() is null before onCreateView and after the view is destroyed; in that case the
		// values are kept for bindViews instead of being posted.
		View root = getView();
		if (root != null)  {
			root.post(new ProgressRunnable(this, value, message));
		}
		else  {
			pendingMessage = message;
			pendingProgress = value;
		}
	}
	
	public void refreshView() {
		View root = getView();
		if (root != null)  {
			// Unlike updateStatus, nothing is stored when there is no view, so a call made before
			// the layout exists is dropped.
			root.post(new DisableButtonRunnable(this));
		}
	}
	
	public void postMessage(String content) {
		View root = getView();
		if (root != null)  {
			// Dropped as well when the view does not exist yet.
			root.post(new StringCallbackRunnable(this, content));
		}
	}
	
	/** Enables (after a failure, for a retry) or disables the action button. */
	public void setInteractive(boolean interactive) {
		if (actionButton != null) actionButton.setEnabled(interactive);
	}

	/** The finishing step begins: earlier errors are cleared and the button cancels again. */
	public void startActivation() {
		if (errorText != null) errorText.setVisibility(View.GONE);
		// Also resets the button label to cancel, if the button is bound.
		setRetryMode(false);
	}

	public void setActivationListener(ActionCallback listener) {
		this.listener = listener;
	}

	@Override
	public ActivationStep getStep() {
		return step;
	}

	@Override
	public ActivationProgress getProgress() {
		return progress;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// tourView is bound in bindViews, which runs before the first onResume, so it is non-null
		// here.
		tourView.startAutoAdvance();
		
		ActivationManager mgr = ActivationManager.getInstance(hostActivity);
		// Every return to this screen clears the verification state held by ActivationManager.
		mgr.resetVerifyState();
	}

	@Override
	public void onPause() {
		// Auto-advance is stopped before super.onPause, mirroring onResume, which starts it after
		// super.onResume.
		tourView.stopAutoAdvance();
		super.onPause();
	}
	
	public void setRetryMode(boolean retryMode) {
		this.retryMode = retryMode;
		// The flag is stored even when the button is not yet bound; in that case only the label
		// update is skipped.
		if (actionButton != null) {
			if (this.retryMode)
				actionButton.setText(AppStrings.retry);
			else 
				actionButton.setText(AppStrings.cancel);
		}
	}
}
