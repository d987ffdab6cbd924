/*
 * Receives SlidingTab grab events and its state changes.
 */
package com.ixrotix.app.contacts.callinfo;

import android.view.View;

public interface SlidingTabListener {
    void onGrab(View handle, int tabId);
    void onStateChanged(View handle, int state);
}
