/*
 * Pairs a Message with an int index and a long token, all held in final fields set only by the
 * constructor and exposed through getters.
 */
package com.ixrotix.protocol.cache;

import com.ixrotix.protocol.message.Message;

public final class Slot
{
    private final Message message;
    private final int index;
    private final long token;

    public Slot(Message message, int index, long token)
    {
        this.message = message;
        this.index = index;
        this.token = token;
    }

    public Message getMessage()
    {
        return message;
    }

    public int getIndex()
    {
        return index;
    }

    public long getToken()
    {
        return token;
    }
}
