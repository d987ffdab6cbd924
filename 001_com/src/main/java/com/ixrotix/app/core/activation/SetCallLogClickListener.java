package com.ixrotix.app.core.activation;

import android.view.View;

import ixrotix.util.DefaultAppHelper;

// opens the settings for choosing the default call log
class SetCallLogClickListener implements View.OnClickListener {
	final SetDefault activity;
	
	SetCallLogClickListener(SetDefault setdefault) {
		activity = setdefault;
	}
	
	@Override
	public void onClick(View v) {
		// Only opens the settings. Unlike the clear listeners, no toast is shown here.
		DefaultAppHelper.openDefaultSettings(activity, DefaultAppHelper.calllogType);
	}
}
