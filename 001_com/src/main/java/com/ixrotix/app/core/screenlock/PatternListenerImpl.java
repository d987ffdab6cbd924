/*
 * Pattern callbacks for LockPatternActivity: starting or clearing a pattern cancels any pending
 * clear, and a completed pattern is checked against the stored one.
 */
package com.ixrotix.app.core.screenlock;

import java.util.List;

class PatternListenerImpl implements PatternListener
{
	public PatternListenerImpl(LockPatternActivity me) {
		super();

		this.activity = me;
	}

	final LockPatternActivity activity;
	
	@Override
    public void onPatternStart() {
        activity.patternView.removeCallbacks(activity.clearPatternTask);
    }

	@Override
    public void onPatternCleared() {
    	activity.patternView.removeCallbacks(activity.clearPatternTask);
    }

	@Override
    public void onPatternCellAdded(List pattern) {
    }

	@Override
    public void onPatternDetected(List pattern) {
        // A match releases the lock, passing the pattern as bytes encoded to CSV. A mismatch
        // counts a failure, shows the attempt message in the wrong state and schedules the clear.
        if (activity.patternUtils.checkPattern(pattern)) {
        	activity.releaseScreenlock(com.ixrotix.app.core.screenlock.util.LockCredentialStore.bytesToCsv(com.ixrotix.app.core.screenlock.util.LockCredentialStore.patternToBytes(pattern)));
        } else {
        	activity.wrongHeader = activity.getAttemptMessage();
            activity.updateStage(LockState.NeedToUnlockWrong);
            activity.postClearPattern();
        }
    }
}
