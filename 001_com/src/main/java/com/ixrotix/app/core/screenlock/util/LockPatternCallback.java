/*
 * Listener for LockPattern that runs the two-step flow for a new pattern. The first pattern
 * becomes a comma-separated cell string; if it is not in the history, it is held in pendingPattern
 * for confirmation. A matching second entry records quality, length and the non-trivial flag. It
 * then saves the pattern, sets the lock type, broadcasts policy OK, adds the hash to the history
 * and returns the string as the "password" extra. A mismatch clears pendingPattern and restarts.
 */
package com.ixrotix.app.core.screenlock.util;

import android.app.Activity;
import android.content.Intent;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.screenlock.LockState;
import com.ixrotix.app.core.screenlock.PatternListener;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

import java.util.List;

class LockPatternCallback implements PatternListener {
	final LockPattern lockPattern;
	
	LockPatternCallback(LockPattern paramLockPattern) {
      lockPattern = paramLockPattern;
  }

	@Override
	public void onPatternStart() {
	    // Removing a pending clearPatternTask keeps it from wiping the pattern now being drawn.
	    lockPattern.patternView.removeCallbacks(lockPattern.clearPatternTask);
	}

	@Override
	public void onPatternCleared() {
	    lockPattern.patternView.removeCallbacks( lockPattern.clearPatternTask);
	}

	@Override
	public void onPatternCellAdded(List pattern) {
	}

	@Override
	public void onPatternDetected(List pattern) {
	    String newPassword;
	    // Each cell becomes one byte, row*3+column, joined by commas. For example, top-left,
	    // centre and bottom-right give "0,4,8".
	    newPassword = LockCredentialStore.bytesToCsv(LockCredentialStore.patternToBytes(pattern));


	    if (lockPattern.pendingPattern.equals("")) {
	    	// This is the first time we are entering this new password.
	    	if(lockPattern.patternUtils.isNotInHistory("pattern", lockPattern.patternUtils.hashPassword(newPassword))){
	    		lockPattern.pendingPattern = newPassword;
	    		lockPattern.header = lockPattern.getString(AppStrings.confirmCredential);
			}else{
				lockPattern.header = lockPattern.getString(AppStrings.credentialUsedBefore);
			}
	
	      // The stage is reset and the grid cleared whether or not the first entry was accepted. A
	      // reused pattern simply asks for another.
	      lockPattern.updateStage(LockState.NeedToUnlock);
	      lockPattern.patternView.clearPattern();
	    } else {
	    	if(lockPattern.pendingPattern.equals(newPassword)){
		    	EtpLog.info("ETPXXX", "Pattern - set the password strength as SOMETHING");
				SettingsStore.put(lockPattern.appContext, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_quality", 1024);
				LockCredentialStore piu = new LockCredentialStore(lockPattern.appContext);
				// The history entry is hashPassword's salted PBKDF2 of the comma-separated string,
				// as in the first-entry history check. savePattern instead stores an SHA-1 digest
				// of the raw cell bytes.
				String hashedPassword = piu.hashPassword(newPassword);
				SettingsStore.put(lockPattern.appContext, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_length", pattern.size());
				SettingsStore.put(lockPattern.appContext, SettingsScope.LOCAL, "com.ixrotix.app.launcher.settings.local.password_trivial", false);
				lockPattern.patternUtils.savePattern(pattern);
				lockPattern.patternUtils.setStoredCredentialState("pattern");
				lockPattern.broadcastPolicyOk();
				lockPattern.patternUtils.addToHistory("pattern", hashedPassword);
				Intent i = new Intent();
				i.putExtra("password", newPassword);
				lockPattern.setResult(Activity.RESULT_OK, i);
				lockPattern.finish();
	    	} else {
				lockPattern.pendingPattern = "";
				lockPattern.updateStage(LockState.NeedToUnlockWrong);
				// pendingPattern is already cleared, so the next pattern is treated as a new first
				// entry.
				lockPattern.startLauncher();
	    	}
		}
	}
}
