/*
 * Counts down pending installs on the install activity. When the last one finishes, it closes the
 * progress dialog and opens UpdateApps with blockInstall and autoNext set.
 */
package com.ixrotix.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.activation.UpdateApps;

class InstallAppsHandler extends Handler {
    final EtpAppsManager.InstallAppsActivity installActivity;

    InstallAppsHandler(EtpAppsManager.InstallAppsActivity activity){
        installActivity = activity;
    }

    @Override
    public void handleMessage(Message msg){
        switch (msg.what){
            case 1:
                // Message 1 marks one install as done. With 3 pending, the third such message
                // brings the count to 0 and starts the hand-off. Any other message is ignored.
                installActivity.pendingInstalls--;
                if (installActivity.pendingInstalls == 0){
                    // An exception from dismiss is only printed, so the hand-off to UpdateApps
                    // still happens.
                    try {
                        installActivity.progressDialog.dismiss();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClass(installActivity, UpdateApps.class);
                    intent.putExtra("blockInstall", true);
                    intent.putExtra("autoNext", true);
                    installActivity.startActivity(intent);
                    // Finishes this activity so that UpdateApps replaces it.
                    installActivity.finish();
                }
                break;
            default:

                break;
        }
    }
}
