/*
 * Single-method callback for a top bar action.
 */
package com.ixrotix.app.installer;

public interface TopBarCallback {
    void onTopBarAction();
}
