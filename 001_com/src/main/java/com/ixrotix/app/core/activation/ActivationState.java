/*
 * Holds a step, a progress value and a StepResult; isSameState compares only step and progress, so
 * two states that differ only in their StepResult count as the same.
 */
package com.ixrotix.app.core.activation;

class ActivationState {
	ActivationProgress progress;
	ActivationStep step;
	StepResult way;
	
	public ActivationState(ActivationStep step, ActivationProgress progress, StepResult way) {
		this.step = step;
		this.progress = progress;
		this.way = way;
	}

	public boolean isSameState(ActivationState state) {
		return (step == state.step && progress == state.progress);
	}
	
	@Override
	public String toString() {
		return String.format("step:%s progress:%s way:%s", step, progress, way);
	}
}
