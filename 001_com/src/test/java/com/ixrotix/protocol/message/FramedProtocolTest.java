package com.ixrotix.protocol.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixrotix.protocol.ProtocolException;

import org.junit.Test;

/** The framed message protocol: typed header fields, and the values it refuses. */
public class FramedProtocolTest {

    @Test
    public void requestKeepsItsFieldsAndResponseItsSlot() throws Exception {
        Request request = new Request(new Element("from@corp"), new byte[]{1, 2}, 3, 7,
                new Element[]{new Element("a"), new Element("b")});
        assertEquals("from@corp", request.getSlot().getString());

        Response response = new Response();
        response.setSlot(new Element("server"));
        assertEquals("server", response.getSlot().getString());
        assertNull(response.getBody());
        assertEquals(0, new Frame().getStatus());
    }

    @Test
    public void outOfRangeValuesAreRefused() throws Exception {
        try {
            new Request(new Element("x"), new byte[0], 0, 256, new Element[0]);
            fail("a count above one octet was accepted");
        } catch (ProtocolException expected) {
        }
        try {
            new Token().setType(200);
            fail("an unknown message type was accepted");
        } catch (ProtocolException expected) {
        }
    }
}
