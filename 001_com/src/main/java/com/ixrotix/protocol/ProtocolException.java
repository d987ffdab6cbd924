package com.ixrotix.protocol;

/**
 * A field value that the message protocol does not allow.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
