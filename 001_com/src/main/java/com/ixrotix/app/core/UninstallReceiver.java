package com.ixrotix.app.core;

/**
 * The uninstall of the workspace: set once the uninstall screen has started it.
 */
public class UninstallReceiver {

    public static boolean uninstallStarted = false;
}
