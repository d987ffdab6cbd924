package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

/**
 * A message of the framed protocol: its header fields live in codec. Field 140 holds the message
 * type (128 to 151), 141 the index and 137 the sender slot.
 */
public class Message {

    protected MessageSource codec;

    public Message() {
        codec = new MessageSource();
    }

    Message(MessageSource source) {
        codec = source;
    }

    public void setType(int type) throws ProtocolException {
        if (type < 128 || type > 151) throw new ProtocolException("message type " + type);
        codec.writeInt(type, 140);
    }

    public void setIndex(int index) throws ProtocolException {
        codec.writeInt(index, 141);
    }

    public Element getSlot() {
        return codec.readSlot(137);
    }

    public void setSlot(Element slot) {
        codec.writeSlot(slot, 137);
    }
}
