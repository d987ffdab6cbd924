/*
 * Extended message of type 132 exposing header, body and footer bytes, with slot accessors
 * overridden to key 137 as in Token; body and footer use keys 139 and 152, the same as Frame.
 */
package com.ixrotix.protocol.message;

import com.ixrotix.protocol.ProtocolException;

public class Response extends ExtendedMessage
{
    public Response() throws ProtocolException
    {
        this.setType(132);
    }

    Response(MessageSource source, Options options)
    {
        super(source, options);
    }

    public byte[] getHeader()
    {
        return this.codec.readBytes(132);
    }

    @Override
    public Element getSlot()
    {
        return this.codec.readSlot(137);
    }

    @Override
    public void setSlot(Element value)
    {
        this.codec.writeSlot(value, 137);
    }

    public byte[] getBody()
    {
        return this.codec.readBytes(139);
    }

    public byte[] getFooter()
    {
        return this.codec.readBytes(152);
    }
}
