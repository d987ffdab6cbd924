/*
 * Rechecks an account whose host type is already chosen: it looks up the e-mail host settings,
 * compares the looked-up type with setupInfo.hostType, and checks the license with the server only
 * on a match. Results go to policyHandler as arg1 0 or -1 with a failure code in arg2, and a
 * granted license also sends arg1 0 to initHandler.
 */
package com.ixrotix.app.core.activation;

import android.os.Message;

import ixrotix.util.EmailSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.ServerApi;
import ixrotix.util.ThemeResources;

class LicenseCheckThread extends Thread {
	final AccountCreationDialog owner;

	LicenseCheckThread(AccountCreationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.validationResults = EmailSetup
				.requestEmailInfo(owner.context, owner.setupInfo, ThemeResources
						.getThemePackageName(owner.context));
		// valid starts true, so a lookup that returns null still reaches the license check for
		// every theme except the one special package.
		boolean valid = true;
		if (owner.validationResults != null) {
			valid = (owner.validationResults.hostType == owner.setupInfo.hostType);
		} else { // invalied domain
			if (ThemeResources.getThemePackageName(owner.context) != null
					&& ThemeResources.getThemePackageName(owner.context)
							.equals("com.att.atttoggleinstaller")) {
				EtpLog.info(
						AccountCreationDialog.TAG,
						"No such domain. tell user Domain is not activated, please contact your Corporate IT Manager.");
				Message msg0 = Message.obtain();
				msg0.arg1 = -1;// fail
				msg0.arg2 = 124;
				owner.policyHandler.sendMessage(msg0);
				return;
			}
		}

		if (valid) {
			EtpLog.info(AccountCreationDialog.TAG, "mEmailHostInfo.email: "
					+ owner.setupInfo.username);
			int result = ServerApi.checkLicense(owner.context,
					owner.setupInfo.username);

			// Result codes other than 11003, 5000 and 11006 count as a granted license.
			if (result == 11003) {
				EtpLog.info(AccountCreationDialog.TAG, "no license");
				Message msg0 = Message.obtain();
				msg0.arg1 = -1;// fail
				msg0.arg2 = 124;
				owner.policyHandler.sendMessage(msg0);
				return;
			} else if (result == 5000) {
				EtpLog.info(AccountCreationDialog.TAG, "no response");
				Message msg0 = Message.obtain();
				msg0.arg1 = -1;// fail
				msg0.arg2 = 126;
				owner.policyHandler.sendMessage(msg0);
				return;
			} else if (result == 11006) {
				EtpLog.info(AccountCreationDialog.TAG,
						"SUBSCRIPTION_WRONG_INSTALLER");
				Message msg0 = Message.obtain();
				msg0.arg1 = -1;// fail
				msg0.arg2 = 125;
				owner.policyHandler.sendMessage(msg0);
				return;
			} else {
				EtpLog.info(AccountCreationDialog.TAG, "has license");
				Message msg00 = Message.obtain();
				msg00.arg1 = 0;
				owner.policyHandler.sendMessage(msg00);
				Message msg0 = Message.obtain();
				msg0.arg1 = 0;
				owner.initHandler.sendMessage(msg0);
				return;
			}
		} else {
			// A host type mismatch is reported as code 3, with what set to the looked-up type as
			// an int; validationResults is non-null here because valid only becomes false in the
			// non-null branch.
			Message msg = Message.obtain();
			msg.arg1 = -1;
			msg.arg2 = 3;
			msg.what = EmailSetup
					.hostTypeToInt(owner.validationResults.hostType);
			owner.policyHandler.sendMessage(msg);
		}
	}
}
