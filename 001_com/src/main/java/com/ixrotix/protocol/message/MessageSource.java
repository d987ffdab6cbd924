package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

import java.util.HashMap;

/**
 * The header fields of a message, by field number (128 to 255). A message reads and writes its
 * fields through this store, and a parsed message is built around the store that the parser filled.
 */
public class MessageSource {

    private final HashMap<Integer, Object> fields = new HashMap<Integer, Object>();

    private static int check(int field) {
        if (field < 128 || field > 255) throw new IllegalArgumentException("bad field " + field);
        return field;
    }

    public byte[] readBytes(int field) {
        return (byte[]) fields.get(check(field));
    }

    public void writeBytes(byte[] value, int field) {
        if (value == null) throw new NullPointerException();
        fields.put(check(field), value);
    }

    /** 0 when the field is not set. */
    public int readInt(int field) {
        Integer value = (Integer) fields.get(check(field));
        return value == null ? 0 : value;
    }

    /** A one-octet value: 0 to 255. */
    public void writeInt(int value, int field) throws ProtocolException {
        if (value < 0 || value > 255) throw new ProtocolException("value " + value + " of field " + field);
        fields.put(check(field), value);
    }

    public void writeLong(long value, int field) {
        fields.put(check(field), value);
    }

    public Element readSlot(int field) {
        return (Element) fields.get(check(field));
    }

    public void writeSlot(Element value, int field) {
        if (value == null) throw new NullPointerException();
        fields.put(check(field), value);
    }

    public void writeSlots(Element[] value, int field) {
        if (value == null) throw new NullPointerException();
        fields.put(check(field), value.clone());
    }
}
