/*
 * Click listener that closes the TermOfUse screen without recording acceptance or starting a
 * launcher.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class TermOfUseCloseListener implements android.view.View.OnClickListener {

    final TermOfUse termOfUse;
    TermOfUseCloseListener(TermOfUse termOfUse) {
        this.termOfUse = termOfUse;
    }

    @Override
    public void onClick(View view) {
        termOfUse.finish();
    }
}
