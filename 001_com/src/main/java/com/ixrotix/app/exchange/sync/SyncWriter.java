package com.ixrotix.app.exchange.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes an Exchange ActiveSync request body as WBXML. A tag is its code page times 64 plus its
 * token; each call returns this so calls can be chained.
 */
public class SyncWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final int[] open = new int[64];
    private int depth = 0;
    // A started tag is written only once it is known whether content follows.
    private int pending = -1;
    private int page = 0;

    public SyncWriter() {
        // WBXML 1.3, unknown public id, UTF-8, empty string table
        out.write(3);
        out.write(1);
        out.write(106);
        out.write(0);
    }

    private void writePending(boolean content) {
        if (pending < 0) {
            return;
        }
        int tagPage = pending >> 6;
        if (tagPage != page) {
            out.write(0);
            out.write(tagPage);
            page = tagPage;
        }
        out.write(content ? (pending & 63) | 0x40 : pending & 63);
        if (content) {
            open[depth++] = pending;
        }
        pending = -1;
    }

    public SyncWriter start(int tag) throws IOException {
        writePending(true);
        pending = tag;
        return this;
    }

    public SyncWriter end() throws IOException {
        if (pending >= 0) {
            writePending(false);
        } else {
            if (depth == 0) {
                throw new IOException("end without start");
            }
            depth--;
            out.write(1);
        }
        return this;
    }

    public SyncWriter tag(int tag) throws IOException {
        return start(tag).end();
    }

    public SyncWriter data(int tag, String value) throws IOException {
        start(tag);
        if (value != null && value.length() > 0) {
            writePending(true);
            out.write(3);
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.write(0);
        }
        return end();
    }

    public void done() throws IOException {
        if (depth != 0 || pending >= 0) {
            throw new IOException("unclosed tag");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
