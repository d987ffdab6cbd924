/*
 * When the feedback button is tapped, opens the feedback email flow through FeedbackMailUtil,
 * using the About activity as context.
 */
package com.ixrotix.service.ui;

import android.view.View;

import ixrotix.util.FeedbackMailUtil;

class AboutActivityClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutActivityClickListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onClick(View v) {
		FeedbackMailUtil.sendFeedbackEmail(activity);
	}
}
