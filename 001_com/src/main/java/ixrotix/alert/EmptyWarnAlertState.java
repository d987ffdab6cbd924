/*
 * A WarnAlertState with no type bits set; fromJson returns it on failure.
 */
package ixrotix.alert;

public class EmptyWarnAlertState extends WarnAlertState {

	public EmptyWarnAlertState() { super(0); }

}
