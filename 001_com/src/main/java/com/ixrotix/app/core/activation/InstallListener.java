/*
 * Receives progress and errors from the thread that ActivationManager.startInstall starts.
 */
package com.ixrotix.app.core.activation;

public interface InstallListener {
    public void onGetPolicyAndSettingsStart();
    public void onPolicyProgress();
    public void onError(int errorCode, String errorMessage);
    public void onSettingsProgress();
}
