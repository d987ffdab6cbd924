/*
 * Single-method callback that ActivationConfirmDialog runs when the user taps its negative button.
 */
package com.ixrotix.app.core.activation;

public interface ActivationCallback {
    void onConfirmed();
}
