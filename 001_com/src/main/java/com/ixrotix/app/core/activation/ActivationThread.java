/*
 * Runs one activation attempt off the UI thread: it checks the user's license with the server,
 * then asks for the e-mail host settings and hands the result to the dialog's verification
 * callbacks. Each outcome is reported to owner.policyHandler as a Message whose arg1 is 0 for
 * success or -1 for failure, with arg2 carrying a failure code. On success, setupInfo.hostType is
 * set from the looked-up host type before the matching onEmailVerified, onImapVerified or
 * onPop3Verified call, and IMAP and POP3 first wait for the service connection to fill
 * checkService.
 */
package com.ixrotix.app.core.activation;

import android.os.Message;

import ixrotix.util.EmailSetup;
import ixrotix.util.EtpLog;
import ixrotix.util.HostType;
import ixrotix.util.ServerApi;
import ixrotix.util.ThemeResources;

class ActivationThread extends Thread {
    final AccountCreationDialog owner;

    ActivationThread(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        EtpLog.info(AccountCreationDialog.TAG, "mEmailHostInfo.email: " + owner.setupInfo.username);
        // Blocking server call; only four result codes end the attempt here, and any other value
        // falls through to the e-mail lookup below.
        int result = ServerApi.checkLicense(owner.context, owner.setupInfo.username);

        // Each failure returns right after sending, so no later step runs; for example, result
        // 11003 yields a message with arg1 -1 and arg2 124.
        if (result == 11003) {
            EtpLog.info(AccountCreationDialog.TAG, "no enough license");
            Message msg00 = Message.obtain();
            msg00.arg1 = -1;// Fail
            msg00.arg2 = 124;
            owner.policyHandler.sendMessage(msg00);
            return;
        } else if (result == 11006) {
            EtpLog.info(AccountCreationDialog.TAG, "SUBSCRIPTION_WRONG_INSTALLER");
            Message msg0 = Message.obtain();
            msg0.arg1 = -1;// fail
            msg0.arg2 = 125;
            owner.policyHandler.sendMessage(msg0);
            return;
        } else if (result == 5000) {
            EtpLog.info(AccountCreationDialog.TAG, "no response");
            Message msg0 = Message.obtain();
            msg0.arg1 = -1;// Fail
            msg0.arg2 = 126;
            owner.policyHandler.sendMessage(msg0);
            return;
        } else if (result == 11004) {
            EtpLog.info(AccountCreationDialog.TAG, "forbidden activation");
            Message msg0 = Message.obtain();
            msg0.arg1 = -1;// fail
            msg0.arg2 = 127;
            owner.policyHandler.sendMessage(msg0);
            return;
        }
        
            // Stores the lookup result on the dialog, where other code can read it; a null result
            // leads to the unknown-domain branch at the end.
            owner.validationResults = EmailSetup
                    .requestEmailInfo(owner.context, owner.setupInfo, ThemeResources
                            .getThemePackageName(owner.context));
            if (owner.validationResults != null) {
                // Reports the policy step as passed before the host-specific verification begins.
                Message msg00 = Message.obtain();
                msg00.arg1 = 0;
                owner.policyHandler.sendMessage(msg00);

                switch (owner.validationResults.hostType) {
                    case EXCHANGE: {
                        // setupInfo.hostType is overwritten with the resolved type before the
                        // callback runs.
                        owner.setupInfo.hostType = HostType.EXCHANGE;
                        owner.onEmailVerified(true);
                        break;
                    }
                    case IMAP: {
                        // Waits in 300 ms steps for the service connection to set checkService
                        // before IMAP verification; a service that could not be bound ends the
                        // wait with the failure below.
                        while (owner.checkService == null && owner.isBindSuccessful()) {
                            try {
                                EtpLog.info(AccountCreationDialog.TAG, "sleep");
                                sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // checkService is still null here only when isBindSuccessful() turned
                        // false; the exception ends this thread without sending any message to
                        // policyHandler.
                        if (owner.checkService == null) {
                            throw new IllegalStateException("Cannot connect to service");
                        } else {
                            owner.setupInfo.hostType = HostType.IMAP;
                            owner.onImapVerified(true);
                        }
                        break;
                    }
                    case POP3: {
                        // Same wait as the IMAP case, for a POP3 host.
                        while (owner.checkService == null && owner.isBindSuccessful()) {
                            try {
                                EtpLog.info(AccountCreationDialog.TAG, "sleep");
                                sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (owner.checkService == null) {
                            throw new IllegalStateException("Cannot connect to service");
                        } else {
                            owner.setupInfo.hostType = HostType.POP3;
                            owner.onPop3Verified(true);
                        }
                        break;
                    }
                    // A lookup that returns AUTO stops the thread with an exception after the
                    // success message has already been sent.
                    case AUTO: {
                        throw new IllegalStateException("hostType == auto");
                    }
                    // Any other host type sends the success message only and calls no verification
                    // callback.
                    default:
                        break;
                }
            } else {
                EtpLog.verbose(AccountCreationDialog.TAG, "new domain " + owner.setupInfo.username);
                // For one specific theme package an unknown domain gets failure code 127, the same
                // code as result 11004; every other theme gets code 2.
                if (ThemeResources.getThemePackageName(owner.context) != null
                        && ThemeResources.getThemePackageName(owner.context).equals(
                                "com.att.atttoggleinstaller")) {
                    EtpLog.info(
                            AccountCreationDialog.TAG,
                            "No such domain. tell user Domain is not activated, please contact your Corporate IT Manager.");
                    Message msg0 = Message.obtain();
                    msg0.arg1 = -1;// fail
                    msg0.arg2 = 127;
                    owner.policyHandler.sendMessage(msg0);
                } else {
                    Message msg0 = Message.obtain();
                    msg0.arg1 = -1;
                    msg0.arg2 = 2;
                    owner.policyHandler.sendMessage(msg0);
                }
            }
        
    }
}
