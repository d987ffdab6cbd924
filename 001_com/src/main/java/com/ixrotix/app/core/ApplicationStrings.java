package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * String resources of the activation finish and app-download steps.
 */
public final class ApplicationStrings {
    public static final int appsDialogCancel = R.string.appsDialogCancel;
    public static final int appsDialogIntro = R.string.appsDialogIntro;
    public static final int appsDialogOptionalItem = R.string.appsDialogOptionalItem;
    public static final int appsDialogProceed = R.string.appsDialogProceed;
    public static final int appsDialogRequiredItem = R.string.appsDialogRequiredItem;
    public static final int emailOptinLabel = R.string.emailOptinLabel;
    public static final int finishButton = R.string.finishButton;
    public static final int finishMessage = R.string.finishMessage;
}
