package com.ixrotix.app.core.activation;

import com.ixrotix.app.email.service.SecureEditor;

/**
 * Listener for the info-collection thread started by ActivationManager.collectInfoAndStart.
 */
public interface InfoCollectionListener {
    public SecureEditor getRequestService();

    public void onResult(int result);

    public void onDone();
}
