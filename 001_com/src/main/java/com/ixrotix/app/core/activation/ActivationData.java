/*
 * Process-wide holder for the request and result objects of one activation; prepareActivationData
 * replaces both before each request.
 */
package com.ixrotix.app.core.activation;

public class ActivationData {
    private static ActivationData instance;

    public AccountInfo requestData = new AccountInfo();
    public ActivationResult responseData = new ActivationResult();

    private ActivationData() {}

    public static ActivationData getInstance() {
        if(instance == null) {
            instance = new ActivationData();
        }

        return instance;
    }
}
