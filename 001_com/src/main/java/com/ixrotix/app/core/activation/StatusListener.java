/*
 * Receives status codes and a finish notice from the status-update thread.
 */
package com.ixrotix.app.core.activation;

public interface StatusListener {
    public void onStatusChanged(int status);

    public void onFinished();
}
