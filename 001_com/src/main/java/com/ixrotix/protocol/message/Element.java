package com.ixrotix.protocol.message;

import java.nio.charset.StandardCharsets;

/**
 * A text value of a message field, kept as its UTF-8 bytes.
 */
public class Element {

    private final byte[] data;

    public Element(String text) {
        this.data = text.getBytes(StandardCharsets.UTF_8);
    }

    public String getString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
