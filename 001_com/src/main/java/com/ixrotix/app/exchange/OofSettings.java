package com.ixrotix.app.exchange;

/**
 * An account's out-of-office settings as the server's Settings command holds them. oofState is
 * 0 (off), 1 (on) or 2 (on between startTime and endTime, in ms).
 */
public class OofSettings {
    public int oofState;
    public long startTime;
    public long endTime;
    public String replyMessage;
}
