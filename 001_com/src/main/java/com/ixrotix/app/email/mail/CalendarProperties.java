package com.ixrotix.app.email.mail;

import java.util.HashMap;

/**
 * The properties of a meeting as the message stores them (meetingInfo): lines of NAME=value, or
 * NAME:value in iCalendar form; the first value of a name wins.
 */
public class CalendarProperties {
    private final HashMap<String, String> values = new HashMap<String, String>();

    public CalendarProperties(String text) {
        if (text == null) {
            return;
        }
        for (String line : text.split("\r?\n|\t")) {
            int eq = line.indexOf('=');
            int colon = line.indexOf(':');
            int semi = line.indexOf(';');
            if (semi >= 0 && semi < eq && colon > eq) {
                eq = -1;
            }
            int sep = eq < 0 ? colon : colon < 0 ? eq : Math.min(eq, colon);
            if (sep > 0) {
                String name = line.substring(0, sep).trim();
                int param = name.indexOf(';');
                if (param > 0) {
                    name = name.substring(0, param);
                }
                if (!values.containsKey(name)) {
                    values.put(name, line.substring(sep + 1).trim());
                }
            }
        }
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
