/*
 * Implements TopBarCallback with an empty action and keeps the TopBar it was given.
 */
package com.ixrotix.app.installer;

class TopBarCallbackImpl implements TopBarCallback{
    final TopBar topBar;

    TopBarCallbackImpl(TopBar topBar) {
        this.topBar = topBar;
    }

    public void onTopBarAction() {}
}
