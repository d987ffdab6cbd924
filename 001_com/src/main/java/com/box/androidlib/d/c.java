package com.box.androidlib.d;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A base class for the response parsers. Keeps the stack of open elements,
 * collects element text and reads the response status.
 */
public class c extends DefaultHandler {

	/**
	 * Names of the open elements, innermost on top.
	 */
	protected final Stack a = new Stack();
	protected String b = "";
	protected StringBuilder c_3 = new StringBuilder();

	public String b() {
		return b;
	}

	public void a(String result) {
		this.b = result;
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
		// Reset at every opening tag, so the buffer holds only text since the latest start tag.
		c_3.setLength(0);
		a.push(localName);
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName) {
		a.pop();
		if (localName.equals("status")) {
			// After the pop, a size of 1 with response on top means status was a direct child of
			// response.
			if (a.size() == 1 && ((String) a.peek()).equals("response")) {
				// This is the status.
				b = c_3.toString();
			}
		}
	}

	@Override
	public void characters(char[] chars, int start, int length) {
		// SAX may split text over several calls, so chunks are appended.
		c_3.append(chars, start, length);
	}

}
