/*
 * Callback interface with one hook for completion and one for cancellation.
 */
package com.ixrotix.app.core.activation;

public interface ActionCallback {
    public void onComplete();

    public void onCancel();
}
