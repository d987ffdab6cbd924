/*
 * Message of type 135 built from a slot, payload, offset, length and session elements; the offset
 * goes through setIndex and the length through setCount, while payload, slots and count are
 * written at keys 139, 151 and 155.
 */
package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

public class Request extends Message
{
    public Request(Element slot, byte[] payload, int offset, int length, Element[] sessions) throws ProtocolException
    {
        this.setType(135);
        this.setSlot(slot);
        this.setPayload(payload);
        this.setIndex(offset);
        this.setSlots(sessions);
        this.setCount(length);
    }

    Request(MessageSource source)
    {
        super(source);
    }

    /**
     * Not called by the constructor, so the long at key 133 is written only when a caller sets it.
     */
    public void setLimit(long count)
    {
        this.codec.writeLong(count, 133);
    }

    public void setPayload(byte[] value)
    {
        this.codec.writeBytes(value, 139);
    }

    public void setSlots(Element[] slots)
    {
        this.codec.writeSlots(slots, 151);
    }

    public void setCount(int count) throws ProtocolException
    {
        this.codec.writeInt(count, 155);
    }
}
