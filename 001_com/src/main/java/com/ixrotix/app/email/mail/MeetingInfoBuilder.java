package com.ixrotix.app.email.mail;

/**
 * Builds a message's meeting info: KEY\u0001value entries (DTSTART, DTEND, LOC, UID, ORGMAIL,
 * TITLE...) joined by \u0002.
 */
public class MeetingInfoBuilder {
    private final StringBuilder sb = new StringBuilder();

    public MeetingInfoBuilder put(String key, String value) {
        if (value != null) {
            if (sb.length() > 0) sb.append('\u0002');
            sb.append(key).append('\u0001').append(value);
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
