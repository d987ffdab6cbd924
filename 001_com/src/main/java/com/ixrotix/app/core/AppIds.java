package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * View ids of the account-creation progress dialog.
 */
public final class AppIds {
    public static final int _etpDialogFiveImageView = R.id._etpDialogFiveImageView;
    public static final int _etpDialogFourImageView = R.id._etpDialogFourImageView;
    public static final int _etpDialogOneImageView = R.id._etpDialogOneImageView;
    public static final int _etpDialogText = R.id._etpDialogText;
    public static final int _etpDialogThreeImageView = R.id._etpDialogThreeImageView;
    public static final int _etpDialogTwoImageView = R.id._etpDialogTwoImageView;
    public static final int _etpRowFour = R.id._etpRowFour;
    public static final int _etpRowOne = R.id._etpRowOne;
    public static final int _etpStepFiveText = R.id._etpStepFiveText;
    public static final int _etpStepTwoText = R.id._etpStepTwoText;
}
