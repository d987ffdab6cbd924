/*
 * String constants for the activation progress values that AppPreferences stores and compares.
 */
package com.ixrotix.service;

public class ActivationSteps {

    public ActivationSteps() {
    }

    public static String stepNotActivated = "not_activated";
    public static String stepSetDefault = "set_default";
    public static String stepFinished = "finished";
}
