/*
 * Stages of activation; fragments report theirs through getStep.
 */
package com.ixrotix.app.core.activation;

public enum ActivationStep {
	STEP_SETUP,
	STEP_PERMISSIONS,
	STEP_ACTIVATION,
	STEP_FINISH,
	STEP_VERIFICATION
}
