package com.ixrotix.app.exchange.util;

import android.util.Base64;

/**
 * Reads calendar values of Exchange meeting data.
 */
public class CalendarUtil {
    /**
     * Returns the iCalendar UID held in a base64 GlobalObjId: the text after "vCal-Uid" when the
     * id carries one (ids made from an iCalendar file), else the id's bytes in hex.
     */
    public static String parseUid(String globalObjId) {
        if (globalObjId == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(globalObjId, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return globalObjId;
        }
        String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        int mark = text.indexOf("vCal-Uid");
        if (mark >= 0) {
            // "vCal-Uid", a 4-byte version, then the zero-terminated uid
            String uid = text.substring(Math.min(text.length(), mark + 12));
            int zero = uid.indexOf('\0');
            return zero >= 0 ? uid.substring(0, zero) : uid;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
