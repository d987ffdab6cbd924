/*
 * States of one activation step, from waiting for input to success or failure.
 */
package com.ixrotix.app.core.activation;

public enum StepState {
    WAITING_FOR_INPUT,
    INFO_COLLECTED,
    VERIFYING,
    COMPLETED_SUCCESS,
    COMPLETED_FAIL
}
