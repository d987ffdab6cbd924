/*
 * Thread that asks NotificationHelper for a theme package for the screen and then calls finish on
 * the CreateAccount activity.
 */
package com.ixrotix.app.core.activation;

import com.ixrotix.app.installer.NotificationHelper;

class FinishThread extends Thread {
    final CreateAccount account;

    FinishThread(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        if (NotificationHelper.getThemePackage(this.account) == null) {
        }
        this.account.finish();
    }
}
