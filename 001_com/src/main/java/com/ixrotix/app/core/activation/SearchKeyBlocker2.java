/*
 * Dialog key listener that consumes the search key by returning true and lets every other key pass
 * through by returning false.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;
import android.view.KeyEvent;

 class SearchKeyBlocker2  implements DialogInterface.OnKeyListener {
	
    final UpdateApps apps;
    
    SearchKeyBlocker2( UpdateApps updateapps) {
        super();
        apps = updateapps;
    }		

 	@Override
 	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
