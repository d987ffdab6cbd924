/*
 * Message of type 129 whose getters read byte field 139, int field 146 and byte field 152 through
 * the inherited codec; the source constructor sets no type.
 */
package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

public class Frame extends Message
{
    public Frame() throws ProtocolException
    {
        this.setType(129);
    }

    Frame(MessageSource source)
    {
        super(source);
    }


    public byte[] getData()
    {
        return this.codec.readBytes(139);
    }

    public int getStatus()
    {
        return this.codec.readInt(146);
    }

    public byte[] getTrailer()
    {
        return this.codec.readBytes(152);
    }
}
