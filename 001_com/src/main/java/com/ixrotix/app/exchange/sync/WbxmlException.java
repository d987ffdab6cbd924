package com.ixrotix.app.exchange.sync;

import java.io.IOException;

/**
 * Thrown when a WBXML response doesn't have the shape its parser expects.
 */
public class WbxmlException extends IOException {
    public WbxmlException(WbxmlDecoder decoder) {
        super("Unexpected WBXML tag " + decoder.tag);
    }
}
