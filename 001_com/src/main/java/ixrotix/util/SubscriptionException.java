/*
 * Checked exception for subscription data that is missing or unreadable.
 */
package ixrotix.util;

public class SubscriptionException extends Exception {
	public SubscriptionException() {
		super();
	}
	public SubscriptionException(String message) {
	    super(message);
	}
}
