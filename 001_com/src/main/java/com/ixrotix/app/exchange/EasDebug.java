package com.ixrotix.app.exchange;

/**
 * Whether the Exchange code logs its steps.
 */
public class EasDebug {
    public static boolean enabled = false;
}
