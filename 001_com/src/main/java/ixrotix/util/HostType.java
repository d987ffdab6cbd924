/*
 * Mail host kinds; UNKNOWN stands for unrecognised server codes.
 */
package ixrotix.util;

public enum HostType
{
    AUTO,
    EXCHANGE,
    POP3,
    IMAP,
    LOTUS_TRAVELER,
    UNKNOWN
}
