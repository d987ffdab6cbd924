/*
 * Runnable posted by LockPatternActivity.postClearPattern that clears the drawn pattern from the
 * pattern view when its delay expires.
 */
package com.ixrotix.app.core.screenlock;

class ClearPatternRunnable implements Runnable
{
	public ClearPatternRunnable(LockPatternActivity me) {
		super();

		this.activity = me;
	}

	final LockPatternActivity activity;
	
	@Override
	public void run() {
		activity.patternView.clearPattern();
	}

}
