package com.ixrotix.app.email.mail.util;

/** Matching of MIME types against patterns such as image/(any) or (any)/(any), written with a star. */
public final class MimeTypes {
    private MimeTypes() {
    }

    /** Whether the type matches one of the patterns (case-insensitive, "*" for any part). */
    public static boolean matches(String mimeType, String[] patterns) {
        if (mimeType == null) {
            return false;
        }
        String[] type = mimeType.toLowerCase().split("/", 2);
        for (String pattern : patterns) {
            String[] p = pattern.toLowerCase().split("/", 2);
            boolean major = p[0].equals("*") || p[0].equals(type[0]);
            boolean minor = p.length < 2 || p[1].equals("*") || (type.length > 1 && p[1].equals(type[1]));
            if (major && minor) {
                return true;
            }
        }
        return false;
    }
}
