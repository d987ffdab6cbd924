package com.ixrotix.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {

    private static List<VCardEntry> parse(String text) throws Exception {
        return new VCardParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
    }

    @Test
    public void foldedQuotedPrintableAndEscapedValuesAreDecoded() throws Exception {
        List<VCardEntry> entries = parse("BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;J=\r\nens;;;\r\n"
                + "ORG:Smith\\, Jones \\& Co;Sales\r\n"
                + "item1.EMAIL;TYPE=INTERNET,WORK:jens@mueller.exa\r\n mple\r\n"
                + "TEL;HOME;FAX:5550001\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nNOTE:nothing else\r\nEND:VCARD\r\n");
        assertEquals(2, entries.size());
        VCardEntry jens = entries.get(0);
        assertEquals("Jens M\u00fcller", jens.getDisplayName());
        assertEquals("Smith, Jones & Co", jens.organization);
        assertEquals("jens@mueller.example", jens.emails.get(0).value);
        assertEquals(VCardEntry.TYPE_WORK, jens.emails.get(0).type);
        assertEquals(VCardEntry.TYPE_FAX_WORK, jens.phones.get(0).type);
        assertTrue(entries.get(1).isIgnorable());

        // what compose writes reads back the same
        VCardEntry again = parse(jens.compose()).get(0);
        assertEquals(jens.getDisplayName(), again.getDisplayName());
        assertEquals("5550001", again.phones.get(0).value);
        assertEquals(VCardEntry.TYPE_FAX_WORK, again.phones.get(0).type);
    }
}
