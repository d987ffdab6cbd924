/*
 * Enumerates three constants, AUTO, ALWAYS_ON and ALWAYS_OFF, with no behavior.
 */
package ixrotix.alert;

public enum ToggleMode {
	AUTO,
	ALWAYS_ON,
	ALWAYS_OFF
}
