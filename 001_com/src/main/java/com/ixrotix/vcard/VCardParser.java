package com.ixrotix.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 2.1 and 3.0 files: folded lines, quoted-printable values, escapes, and the
 * properties FN, N, ORG, TITLE, TEL and EMAIL of each BEGIN:VCARD ... END:VCARD block.
 */
public class VCardParser {

    /** Reads all entries of the stream (UTF-8), telling the listener (may be null) of each. */
    public List<VCardEntry> parse(InputStream in, ProgressListener listener) throws IOException {
        List<VCardEntry> entries = new ArrayList<VCardEntry>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        if (listener != null) listener.onStart();
        VCardEntry entry = null;
        String line;
        String pending = null;
        while (true) {
            line = reader.readLine();
            if (line != null && pending != null && (line.startsWith(" ") || line.startsWith("\t"))) {
                pending = pending + line.substring(1);
                continue;
            }
            if (pending != null) {
                // a quoted-printable value ending in "=" goes on in the next line
                while (pending.endsWith("=") && pending.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE") && line != null) {
                    pending = pending.substring(0, pending.length() - 1) + line;
                    line = reader.readLine();
                }
                entry = handleLine(pending, entry, entries, listener);
            }
            if (line == null) break;
            pending = line;
        }
        if (listener != null) listener.onFinish();
        return entries;
    }

    private VCardEntry handleLine(String line, VCardEntry entry, List<VCardEntry> entries, ProgressListener listener) {
        int colon = line.indexOf(':');
        if (colon < 0) return entry;
        String[] params = line.substring(0, colon).split(";");
        String name = params[0].toUpperCase(Locale.US);
        int dot = name.indexOf('.');
        if (dot >= 0) name = name.substring(dot + 1);
        String value = line.substring(colon + 1);
        if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
            return new VCardEntry();
        }
        if (entry == null) return null;
        if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
            entries.add(entry);
            if (listener != null) listener.onProgress(entry);
            return null;
        }
        String types = "";
        String charset = "UTF-8";
        boolean quotedPrintable = false;
        for (int i = 1; i < params.length; i++) {
            String p = params[i].toUpperCase(Locale.US);
            if (p.equals("ENCODING=QUOTED-PRINTABLE") || p.equals("QUOTED-PRINTABLE")) quotedPrintable = true;
            else if (p.startsWith("CHARSET=")) charset = params[i].substring(8);
            else types += "," + (p.startsWith("TYPE=") ? p.substring(5) : p);
        }
        if (quotedPrintable) {
            try {
                value = decodeQuotedPrintable(value, charset);
            } catch (IllegalArgumentException e) {
                // unknown or malformed charset: skip this value
                return entry;
            }
        }
        if (name.equals("FN")) {
            entry.setDisplayName(unescape(value));
        } else if (name.equals("N")) {
            String[] parts = splitUnescaped(value);
            entry.familyName = parts.length > 0 ? parts[0] : null;
            entry.givenName = parts.length > 1 ? parts[1] : null;
        } else if (name.equals("ORG")) {
            entry.organization = splitUnescaped(value)[0];
        } else if (name.equals("TITLE")) {
            entry.title = unescape(value);
        } else if (name.equals("TEL")) {
            entry.phones.add(new VCardEntry.Field(phoneType(types), unescape(value)));
        } else if (name.equals("EMAIL")) {
            entry.emails.add(new VCardEntry.Field(types.contains("WORK") ? VCardEntry.TYPE_WORK : VCardEntry.TYPE_HOME, unescape(value)));
        }
        return entry;
    }

    private static int phoneType(String types) {
        if (types.contains("FAX")) return VCardEntry.TYPE_FAX_WORK;
        if (types.contains("CELL")) return VCardEntry.TYPE_MOBILE;
        if (types.contains("WORK")) return VCardEntry.TYPE_WORK;
        if (types.contains("HOME")) return VCardEntry.TYPE_HOME;
        return VCardEntry.TYPE_OTHER;
    }

    static String typeName(int type) {
        switch (type) {
            case VCardEntry.TYPE_HOME: return "HOME";
            case VCardEntry.TYPE_MOBILE: return "CELL";
            case VCardEntry.TYPE_WORK: return "WORK";
            case VCardEntry.TYPE_FAX_WORK: return "WORK,FAX";
            default: return "VOICE";
        }
    }

    private static String[] splitUnescaped(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                part.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(part.toString()));
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(unescape(part.toString()));
        return parts.toArray(new String[parts.size()]);
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                out.append(n == 'n' || n == 'N' ? '\n' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String decodeQuotedPrintable(String value, String charset) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()
                    && Character.digit(value.charAt(i + 1), 16) >= 0 && Character.digit(value.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        return new String(bytes.toByteArray(), Charset.forName(charset));
    }
}
