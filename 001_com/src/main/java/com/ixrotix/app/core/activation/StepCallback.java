/*
 * Declares a single-method callback interface, toggleHelp, which takes no arguments and returns
 * nothing.
 */
package com.ixrotix.app.core.activation;

public abstract interface StepCallback {
	public abstract void toggleHelp();
}
