package com.box.androidlib.d;

/**
 * A parser to handle ticket responses. It only picks out the ticket and the
 * status.
 */
public class e extends c {

	private String d;

	@Override
	public void endElement(String namespaceUri, String localName, String qName) {
		super.endElement(namespaceUri, localName, qName);
		// The last ticket element to close wins; null if none appeared.
		if (localName.equals("ticket")) {
			d = c_3.toString();
		}
	}

	public String a() {
		return d;
	}

}
