/*
 * Message of type 136 whose slot accessors use key 137, as in Response, and whose payload is read
 * from key 139, where Request writes its payload.
 */
package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

public class Token extends Message
{
    public Token() throws ProtocolException
    {
        this.setType(136);
    }

    Token(MessageSource source)
    {
        super(source);
    }

    @Override
    public Element getSlot()
    {
        return this.codec.readSlot(137);
    }

    @Override
    public void setSlot(Element slot)
    {
        this.codec.writeSlot(slot, 137);
    }

    public byte[] getPayload()
    {
        return this.codec.readBytes(139);
    }
}
