package com.ixrotix.app.email.mail.mime;

import com.ixrotix.app.email.mail.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An RFC 822 message read from a stream: its headers and its MIME part tree.
 */
public class MimeMessage extends Part {
    public MimeMessage(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] data = out.toByteArray();
        // Zero bytes (as a truncated message ends with) are not part of the message
        int end = data.length;
        while (end > 0 && data[end - 1] == 0) end--;
        read(data, 0, end);
    }
}
