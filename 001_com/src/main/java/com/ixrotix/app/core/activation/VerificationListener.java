/*
 * Callback for the verification thread: receives a broadcast receiver, a result code and
 * completion.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;

public interface VerificationListener {
    public void onReceived(BroadcastReceiver pushReceiver);

    public void onCode(int result);

    public void onComplete2();
}
