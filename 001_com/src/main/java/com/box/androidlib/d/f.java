package com.box.androidlib.d;

import org.xml.sax.Attributes;

public class f extends c {
	
	private com.box.androidlib.a.d d;
	private String e;
	
	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
		super.startElement(namespaceUri, localName, qName, atts);
		if (localName.equals("user")) {
			d = new com.box.androidlib.a.d();
		}
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) {
		super.endElement(namespaceUri, localName, qName);
		// Once a user element opens, every later closing element is copied onto it by name.
		if (d != null) {
			d.a(localName, c_3.toString());
		}
		if (localName.equals("auth_token")) {
			e = c_3.toString();
		}
	}
	
	/**
	 * Gets the user object that was parsed.
	 * 
	 * @return the parsed user object, with auth token set as well.
	 */
	public com.box.androidlib.a.d a() {
		// The token is attached on read, so auth_token may come before or after the user element.
		if (d != null) {
			d.a(e);
		}
		return d;
	}
	
}
