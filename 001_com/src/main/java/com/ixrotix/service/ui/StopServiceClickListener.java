/*
 * Asks the system to stop the service matching the "com.ixrotix.server.agent.ETP_AGENT_SERVICE"
 * action. This intent sets no package or component, and its action differs from the one used to
 * start and bind in AboutActivity.
 */
package com.ixrotix.service.ui;

import android.content.Intent;
import android.view.View;

class StopServiceClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	StopServiceClickListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent aboutScreenIntent = new Intent("com.ixrotix.server.agent.ETP_AGENT_SERVICE");
		activity.stopService(aboutScreenIntent);
	}
}
