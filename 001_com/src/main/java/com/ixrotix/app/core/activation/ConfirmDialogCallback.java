/*
 * Receives a ConfirmDialogFragment's button choice, one method per button.
 */
package com.ixrotix.app.core.activation;

public interface ConfirmDialogCallback {
    public void onPositive();
    public void onNeutral();
    public void onNegative();
}
