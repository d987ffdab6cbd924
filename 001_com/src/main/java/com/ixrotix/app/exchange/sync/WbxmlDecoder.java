package com.ixrotix.app.exchange.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Reads an Exchange ActiveSync WBXML response element by element. tag holds the last start tag
 * read (code page times 64 plus token). nextTag returns the next child of the element being read,
 * or 3 when that element ends; getValue and skipTag read the current element to its end.
 * A failing stream surfaces as UncheckedIOException.
 */
public abstract class WbxmlDecoder {
    public static final int END = 3;

    public int tag;
    private final InputStream in;
    private boolean headerRead = false;
    private int page = 0;
    // The last start tag had no content, so its end comes without an END byte.
    private boolean empty = false;

    public WbxmlDecoder(InputStream in) {
        this.in = in;
    }

    public abstract boolean parseResponse() throws IOException;

    private int read() {
        try {
            return in.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int readInt() {
        int result = 0;
        int b;
        do {
            b = read();
            if (b < 0) {
                return result;
            }
            result = (result << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return result;
    }

    private void readHeader() {
        headerRead = true;
        read();
        readInt();
        readInt();
        for (int len = readInt(); len > 0; len--) {
            read();
        }
    }

    private byte[] readString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = read(); b > 0; b = read()) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    private byte[] readOpaque() {
        int len = readInt();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) read();
        }
        return bytes;
    }

    /**
     * Reads up to the next start tag (returning it) or the end of the current element
     * (returning 3). Text between them is collected into text when it isn't null.
     */
    private int next(ByteArrayOutputStream text) {
        if (!headerRead) {
            readHeader();
        }
        if (empty) {
            empty = false;
            return END;
        }
        for (;;) {
            int b = read();
            switch (b) {
                case -1:
                case 1:
                    return END;
                case 0:
                    page = read();
                    break;
                case 3: {
                    byte[] s = readString();
                    if (text != null) text.write(s, 0, s.length);
                    break;
                }
                case 0xc3: {
                    byte[] s = readOpaque();
                    if (text != null) text.write(s, 0, s.length);
                    break;
                }
                default:
                    tag = (page << 6) | (b & 0x3f);
                    empty = (b & 0x40) == 0;
                    return tag;
            }
        }
    }

    public int nextTag(int endingTag) throws UnsupportedEncodingException {
        return next(null);
    }

    public String getValue() throws UnsupportedEncodingException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (next(text) != END) {
            skipTag();
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    public int getValueInt() throws UnsupportedEncodingException {
        String value = getValue().trim();
        return value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    public void skipTag() throws UnsupportedEncodingException {
        while (next(null) != END) {
            skipTag();
        }
    }
}
