/*
 * Outcome a fragment passes to onStepFinish; ChooseLockTypeFragment sends STATUS_NEXT.
 */
package com.ixrotix.app.core.activation;

public enum StepResult {
	STATUS_OK,
	STATUS_FAIL,
	STATUS_NEXT
}
