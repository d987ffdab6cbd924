/*
 * Checked exception that carries only a message, for failed ICS parsing.
 */
package ixrotix.ics;

 public class IcsParseException extends Exception {
	
	public IcsParseException(String message) {
		super(message);
	}
}
