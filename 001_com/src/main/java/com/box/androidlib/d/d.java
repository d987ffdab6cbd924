package com.box.androidlib.d;

import org.xml.sax.Attributes;

/**
 * A parser that stores the text of every element of the response on a single
 * item object.
 */
public class d extends c {

	private com.box.androidlib.a.a_2 d;

	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
		super.startElement(namespaceUri, localName, qName, atts);
		if (localName.equals("response")) {
			try {
				// Creates a new item for each response element and replaces any earlier one.
				d = (com.box.androidlib.a.a_2) com.box.androidlib.a_2.b().newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qName) {
		super.endElement(namespaceUri, localName, qName);
		// Every element that closes after response opens is stored by name, response included. A
		// parent's text is whatever accumulated since the last opening tag.
		if (d != null) {
			d.a(localName, c_3.toString());
		}
	}

	public com.box.androidlib.a.a_2 a() {
		return d;
	}

	public void a(com.box.androidlib.a.a_2 response) {
		this.d = response;
	}

}
