package com.ixrotix.protocol.message;

import java.util.ArrayList;

/**
 * The body that follows the header fields of an extended message: its parts in order.
 */
public class Options {

    private final ArrayList<byte[]> parts = new ArrayList<byte[]>();

    public void addPart(byte[] part) {
        parts.add(part);
    }

    public byte[] getPart(int index) {
        return parts.get(index);
    }
}
