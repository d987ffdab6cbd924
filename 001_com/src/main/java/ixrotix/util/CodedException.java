/*
 * Error-code exception that always passes the fixed value 5 to the superclass along with the given
 * code.
 */
package ixrotix.util;

public class CodedException extends ErrorCodeException {
    public CodedException(String errorCode) {
        super(5, errorCode);
    }
}
