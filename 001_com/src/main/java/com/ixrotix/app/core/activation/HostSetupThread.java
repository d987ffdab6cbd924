/*
 * Runs device configuration and then settings storage, in that order, and then dispatches on the
 * owner's host type to one launch method.
 */
package com.ixrotix.app.core.activation;

class HostSetupThread extends Thread {
    final AccountCreationDialog owner;

    HostSetupThread(AccountCreationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void run() {
        this.owner.configureDevice();
        this.owner.storeSettings();
        // AUTO must be resolved before this thread starts, or it fails with IllegalStateException;
        // values not listed do nothing.
        switch (this.owner.setupInfo.hostType) {
            case AUTO:
                throw new IllegalStateException("hostType == auto");
            case EXCHANGE:
                this.owner.launchSaveSettings();
                return;
            case IMAP:
                this.owner.launchPop3Settings();
                return;
            case POP3:
                this.owner.launchImapSettings();
                return;
            default:
                return;
        }
    }
}
