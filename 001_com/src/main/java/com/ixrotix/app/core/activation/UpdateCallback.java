package com.ixrotix.app.core.activation;

/** Notify the callback about an update */
public interface UpdateCallback {
    /**
     * In sandbox mode, called straight from startUpdate on the caller's thread.
     */
    public void onUpdateRequired();
}
