/*
 * Clears the drawn pattern and disables the next button; the lock pattern fragment posts it with a
 * delay after a wrong pattern.
 */
package com.ixrotix.app.core.activation;

class PatternResetTask implements Runnable {
    final SetupLockPatternFragment fragment;	

    PatternResetTask( SetupLockPatternFragment fragment1) {
        super();
        fragment = fragment1;
    }
 	@Override
 	public void run() {
		fragment.patternView.clearPattern();
		fragment.nextButton.setEnabled(false);
	}	
}
