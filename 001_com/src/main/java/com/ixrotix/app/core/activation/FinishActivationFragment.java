/*
 * Shows the last activation screen. It inflates the finish layout and fills the message, button
 * and opt-in checkbox labels from string resources. Any click starts a background thread that
 * sends the opt-in choice, and a click on the next button also asks the hosting ActivationActivity
 * to start the launcher. The step and progress it reports are fixed finish constants.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrotix.app.core.ApplicationStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

import ixrotix.util.EtpLog;
import ixrotix.util.Utils;

public class FinishActivationFragment extends BaseActivationFragment implements OnClickListener{

	TextView messageView;
	Button   nextButton;
	
	Activity activity;
	
	private final ActivationStep step = ActivationStep.STEP_FINISH;
	private final ActivationProgress progress = ActivationProgress.PROGRESS_FINISH;
	CheckBox optinCheckBox;

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		EtpLog.debug("FinishActivation", "onCreateView");
		return inflater.inflate(LayoutIds.finishActivation, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Cached because UpdateEmailOptinThread reads activity from another thread; it stays null
		// until this callback runs.
		activity = getActivity();

		initViews(getView());
	}
	
	private void initViews(View v){
		View scrollArea = v.findViewById(ViewIds.scrollArea);
		Utils.setTiledBackground(activity, scrollArea, Drawables.tiledBackground);
		
		messageView = (TextView)v.findViewById(ViewIds.message);
		messageView.setText(getResources().getString(ApplicationStrings.finishMessage));
		nextButton = (Button)v.findViewById(ViewIds.nextButton);
		nextButton.setText(getResources().getString(ApplicationStrings.finishButton));
		optinCheckBox = (CheckBox)v.findViewById(ViewIds.optinCheckBox);
		// The label resource is parsed as HTML, so markup in it is rendered instead of shown as
		// text.
		optinCheckBox.setText(Html.fromHtml(getResources().getString(ApplicationStrings.emailOptinLabel)));
		
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called from UpdateEmailOptinThread; optinCheckBox is only set once initViews has run.
	 */
	final boolean isOptinChecked() {
		return optinCheckBox.isChecked();
	}

	@Override
	public void onClick(View view) {
		// The opt-in thread starts for any clicked view and before the launcher request, so the
		// upload runs independently of the screen change.
		UpdateEmailOptinThread thread = new UpdateEmailOptinThread(this);
		thread.start();

		if(view.getId() == ViewIds.nextButton) {
			((ActivationActivity)activity).launchEtpLauncher();
		}
	}
	
	@Override
	public ActivationStep getStep() {
		return step;
	}
	
	@Override
	public ActivationProgress getProgress() {
		return progress;
	}

}
