/*
 * Callback for the info-collection thread: supplies the account-checking service and receives its
 * start notice and result.
 */
package com.ixrotix.app.core.activation;

import com.ixrotix.app.email.service.IAccountCheckingService;

public interface InfoCollectionListener {
    public IAccountCheckingService getRequestService();

    public void onResult(int result);

    public void onEmailVerificationStart();
}
