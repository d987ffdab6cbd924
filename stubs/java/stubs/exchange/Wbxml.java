package stubs.exchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in Exchange server (test/try use only): the WBXML element tree its requests are read into
 * and its answers are written from. A tag is code page * 64 + token, as in the ActiveSync tables.
 */
public class Wbxml {
    public final int tag;
    public String text;
    public final List<Wbxml> children = new ArrayList<>();

    public Wbxml(int tag) {
        this.tag = tag;
    }

    public Wbxml add(int tag) {
        Wbxml child = new Wbxml(tag);
        children.add(child);
        return child;
    }

    public Wbxml add(int tag, Object value) {
        add(tag).text = String.valueOf(value);
        return this;
    }

    public Wbxml child(int tag) {
        for (Wbxml c : children) {
            if (c.tag == tag) return c;
        }
        return null;
    }

    public List<Wbxml> all(int tag) {
        List<Wbxml> found = new ArrayList<>();
        for (Wbxml c : children) {
            if (c.tag == tag) found.add(c);
        }
        return found;
    }

    public String value(int tag) {
        Wbxml c = child(tag);
        return c == null ? null : c.text;
    }

    // ---- decoding
    private static int pos;

    public static synchronized Wbxml parse(byte[] data) {
        pos = 0;
        pos++; // version
        readInt(data);
        readInt(data);
        int tableLength = readInt(data);
        pos += tableLength;
        int[] page = {0};
        return readElement(data, page);
    }

    private static int readInt(byte[] d) {
        int r = 0;
        int b;
        do {
            b = d[pos++] & 0xff;
            r = (r << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return r;
    }

    private static Wbxml readElement(byte[] d, int[] page) {
        while (d[pos] == 0) {
            page[0] = d[pos + 1] & 0xff;
            pos += 2;
        }
        int b = d[pos++] & 0xff;
        Wbxml e = new Wbxml((page[0] << 6) | (b & 0x3f));
        if ((b & 0x40) == 0) return e;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (pos < d.length) {
            int c = d[pos] & 0xff;
            if (c == 1) {
                pos++;
                break;
            } else if (c == 0) {
                page[0] = d[pos + 1] & 0xff;
                pos += 2;
            } else if (c == 3) {
                pos++;
                while (d[pos] != 0) text.write(d[pos++]);
                pos++;
            } else if (c == 0xc3) {
                pos++;
                int len = readInt(d);
                text.write(d, pos, len);
                pos += len;
            } else {
                e.children.add(readElement(d, page));
            }
        }
        if (text.size() > 0) e.text = new String(text.toByteArray(), StandardCharsets.UTF_8);
        return e;
    }

    // ---- encoding
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(1);
        out.write(106);
        out.write(0);
        write(out, new int[] {0});
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, int[] page) {
        if ((tag >> 6) != page[0]) {
            page[0] = tag >> 6;
            out.write(0);
            out.write(page[0]);
        }
        boolean content = text != null || !children.isEmpty();
        out.write(content ? (tag & 63) | 0x40 : tag & 63);
        if (!content) return;
        if (text != null) {
            out.write(3);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            out.write(0);
        }
        for (Wbxml c : children) c.write(out, page);
        out.write(1);
    }
}
