package com.ixrotix.app.email.mail;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A MIME part: its headers and its content (still transfer-encoded), or its sub-parts when it is
 * a multipart.
 */
public class Part {
    /** The decoded content of a part. */
    public static class Content {
        private final byte[] bytes;

        Content(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }
    }

    final Map<String, String> headers = new HashMap<String, String>();
    byte[] raw = new byte[0];
    final List<Part> parts = new ArrayList<Part>();

    /** Reads the headers and content of data[start, end), with the sub-parts of a multipart. */
    protected void read(byte[] data, int start, int end) throws IOException {
        String text = new String(data, start, end - start, StandardCharsets.ISO_8859_1);
        int split = text.indexOf("\r\n\r\n");
        int gap = 4;
        int lf = text.indexOf("\n\n");
        if (split < 0 || (lf >= 0 && lf < split)) {
            split = lf;
            gap = 2;
        }
        String head = split < 0 ? text : text.substring(0, split);
        String name = null;
        for (String line : head.split("\r?\n")) {
            if (line.length() == 0) continue;
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && name != null) {
                headers.put(name, headers.get(name) + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IOException("Bad header line: " + line);
            }
            name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            headers.put(name, line.substring(colon + 1).trim());
        }
        int bodyStart = split < 0 ? end : start + split + gap;
        raw = java.util.Arrays.copyOfRange(data, Math.min(bodyStart, end), end);
        String boundary = getHeaderParameter("Content-Type", "boundary");
        if (getMimeType().startsWith("multipart/") && boundary != null) {
            String body = new String(raw, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int from = body.indexOf(delimiter);
            while (from >= 0 && !body.startsWith(delimiter + "--", from)) {
                int partStart = body.indexOf('\n', from) + 1;
                int next = body.indexOf(delimiter, partStart);
                if (partStart <= 0 || next < 0) break;
                int partEnd = next;
                if (partEnd > partStart && body.charAt(partEnd - 1) == '\n') partEnd--;
                if (partEnd > partStart && body.charAt(partEnd - 1) == '\r') partEnd--;
                Part child = new Part();
                child.read(raw, partStart, Math.max(partStart, partEnd));
                parts.add(child);
                from = next;
            }
        }
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The content type without parameters, text/plain when none is given. */
    public String getMimeType() {
        String type = getHeader("Content-Type");
        return type == null ? "text/plain" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);
    }

    /** A parameter (e.g. charset, boundary, filename) of a header, or null. */
    public String getHeaderParameter(String header, String name) {
        String value = getHeader(header);
        if (value == null) return null;
        for (String param : value.split(";")) {
            int eq = param.indexOf('=');
            if (eq > 0 && param.substring(0, eq).trim().equalsIgnoreCase(name)) {
                return param.substring(eq + 1).trim().replace("\"", "");
            }
        }
        return null;
    }

    public List<Part> getParts() {
        return parts;
    }

    public Content getBody() {
        String encoding = getHeader("Content-Transfer-Encoding");
        encoding = encoding == null ? "" : encoding.trim().toLowerCase(Locale.ROOT);
        if (encoding.equals("base64")) {
            return new Content(Base64.decode(raw, Base64.DEFAULT));
        }
        if (encoding.equals("quoted-printable")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] == '=' && i + 2 < raw.length && raw[i + 1] == '\r' && raw[i + 2] == '\n') {
                    i += 2;
                } else if (raw[i] == '=' && i + 1 < raw.length && raw[i + 1] == '\n') {
                    i += 1;
                } else if (raw[i] == '=' && i + 2 < raw.length
                        && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                    out.write(Integer.parseInt(new String(raw, i + 1, 2), 16));
                    i += 2;
                } else {
                    out.write(raw[i]);
                }
            }
            return new Content(out.toByteArray());
        }
        return new Content(raw);
    }

    /** The content as text in its charset (UTF-8 when none or an unknown one is given). */
    public String getText() throws IOException {
        String charset = getHeaderParameter("Content-Type", "charset");
        InputStream in = getBody().getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        Charset cs = Charset.forName("UTF-8");
        try {
            if (charset != null) cs = Charset.forName(charset);
        } catch (RuntimeException e) {
            // unknown charset: keep UTF-8
        }
        return new String(out.toByteArray(), cs);
    }
}
