/*
 * On decline, hands off to the default launcher through LauncherIntents and closes the TermOfUse
 * screen without storing anything.
 */
package com.ixrotix.app.launcher;

import android.view.View;

import ixrotix.util.LauncherIntents;

class TermOfUseDeclineListener implements android.view.View.OnClickListener {

    final TermOfUse termOfUse;

    TermOfUseDeclineListener(TermOfUse termOfUse) {
        this.termOfUse = termOfUse;
    }

    @Override
    public void onClick(View view) {
        LauncherIntents.startDefaultLauncher(termOfUse);
        termOfUse.finish();
    }
}
