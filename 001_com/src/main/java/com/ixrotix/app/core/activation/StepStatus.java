/*
 * Holds one step's state and error code. markSuccess resets the code to defaultErrorCode, and
 * markFailed stores the given code.
 */
package com.ixrotix.app.core.activation;

class StepStatus {
    StepState state = StepState.WAITING_FOR_INPUT;
    int errorCode;

    public static int defaultErrorCode = -1;

    public void markSuccess() {
        state = StepState.COMPLETED_SUCCESS;
        errorCode = defaultErrorCode;
    };

    public void markFailed(int errorCode) {
        state = StepState.COMPLETED_FAIL;
        this.errorCode = errorCode;
    }

    public boolean isVerifying() {
        return state == StepState.VERIFYING;
    }
}
