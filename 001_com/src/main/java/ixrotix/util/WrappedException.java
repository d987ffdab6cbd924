/*
 * A checked exception that holds an ActivationAgent; super() leaves getCause() null.
 */
package ixrotix.util;

public class WrappedException extends Exception {

    final ActivationAgent cause;

    public WrappedException(ActivationAgent cause) {
        super();
        this.cause = cause;
    }
}
