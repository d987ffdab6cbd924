/*
 * Swallows the search key for the dialog it is attached to by reporting it as handled; every other
 * key returns false and gets the default handling.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    final DownloadApps owner;

    SearchKeyBlocker(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) { // disable search key
            return true;
        }

        return false;
    }
}
