/*
 * Fragment for changing the pattern lock on top of the setup-pattern flow. The next button works
 * in two passes. The first press records the drawn pattern and starts verification. The second
 * press saves the pattern and leaves through ChangeScreenLockActivity, or else by finishing the
 * host activity.
 */
package com.ixrotix.app.core.screenlock;

import android.view.View;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.activation.SetupLockPatternFragment;

import ixrotix.util.EtpLog;

//Change screen lock
public class ChangeLockPatternFragment extends SetupLockPatternFragment {
	@Override
	protected void initUI(View rootView) {
		super.initUI(rootView);
		TextView textView = (TextView)rootView.findViewById(ViewIds.lock_pattern_title);
		textView.setText(getString(AppStrings.changePatternTitle));
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.next_button) {
			if (!verifying) {
				addPatternDots(pattern);
				EtpLog.info("ChangeLockPatternFragment", "Original Pattern recorded");
				startVerification();
			} else {
				savePattern();
				if (activity instanceof ChangeScreenLockActivity) {
					((ChangeScreenLockActivity) activity)
							.exitScreenLockChange();
				} else {
					activity.finish();
				}
			} 
		}
	}
	
	@Override
	protected Boolean checkMinimumDots() {
		Boolean rtn = super.checkMinimumDots();
		if (rtn && lockHelper.checkPattern(pattern)) {
			statusText.setText(AppStrings.patternSameAsCurrent);
			rtn = false;
		}
		
		return rtn;
	}
}
