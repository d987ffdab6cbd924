/*
 * Handler that calls setEnabled(true) on the View passed as each message's obj.
 */
package ixrotix.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class EnableViewHandler extends Handler {
    public void handleMessage(Message message) {
        (( View ) message.obj).setEnabled(true);
    }
}
