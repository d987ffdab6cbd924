/*
 * On accept, stores the acceptance time and starts TosUploadThread to send it. It then sets result
 * -1, which is Activity.RESULT_OK, opens the launcher and finishes the TermOfUse screen.
 */
package com.ixrotix.app.launcher;

import android.view.View;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.LauncherIntents;

class TermOfUseAcceptListener implements android.view.View.OnClickListener {

    final TermOfUse termOfUse;

    TermOfUseAcceptListener(TermOfUse termOfUse) {
        this.termOfUse = termOfUse;
    }

    @Override
    public void onClick(View view) {
        long curTime = System.currentTimeMillis();
        // The same timestamp goes to storage and to the upload, so both record one moment. The
        // upload runs on its own thread and does not hold up finish.
        SettingsStore.put(termOfUse, SettingsScope.ETP, "com.ixrotix.app.etpsettings.tos_last_accept_time", ""+curTime);
        (new TosUploadThread(this, curTime)).start();

        termOfUse.setResult(-1);
        LauncherIntents.startEtpLauncher(termOfUse);
        termOfUse.finish();
    }
}
