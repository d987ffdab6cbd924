/*
 * Checked exception for a missing or non-200 server reply.
 */
package ixrotix.util;

public class ServerResponseException extends Exception {
	public ServerResponseException(String message) {
	    super(message);
	}
}
