package com.box.androidlib.d;

import org.xml.sax.Attributes;

/**
 * SAX handler that builds a folder tree. The first folder element becomes the root, and later
 * folders and files attach to the folder currently open.
 */
public class a_2 extends c {
	
	/**
	 * Remembers whether a folder or a file opened last, so a following tag element is added to
	 * that item.
	 */
	private b_2 g;
	
	/**
	 * d keeps the root for the caller; e follows the open folder and moves back up on each closing
	 * folder.
	 */
	private com.box.androidlib.a.b_2 d = null;
	private com.box.androidlib.a.b_2 e = null;
	private com.box.androidlib.a.a_2 f = null;
	
	@Override
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
		super.startElement(namespaceUri, localName, qName, atts);
		
		try {
			if (localName.equals("folder")) {
				// We reached a new folder.
				g = b_2.FOLDER;
				
				// If this is the first time we've reached an folder (it will be the root folder), we create a new discreet
				// folder object.
				if (d == null) {
					d = (com.box.androidlib.a.b_2) com.box.androidlib.a_2.a().newInstance();
					e = d;
					// Set all the attributes for the folder we've just reached.
					for (int i = 0; i < atts.getLength(); i++) {
						e.a(atts.getLocalName(i), atts.getValue(i));
					}
					
				} else {
					// This is a subfolder of the current folder.
					// Store the current folder (which will become the parent before we replace it with the subfolder).
					com.box.androidlib.a.b_2 parentTemp = e;
					// Create the new subfolder, set all its attributes, tie it to its parent and keep note in the parent that
					// this object is its
					// subfolder.
					e = (com.box.androidlib.a.b_2) com.box.androidlib.a_2.a().newInstance();
					// Set all the attributes for the folder we've just reached.
					for (int i = 0; i < atts.getLength(); i++) {
						e.a(atts.getLocalName(i), atts.getValue(i));
					}
					// Links both ways: the child points to its parent, and the parent lists the
					// child.
					e.a(parentTemp);
					e.e(parentTemp.a());
					parentTemp.b(e);
				}
			} else if (localName.equals("file")) {
				// We reached a file.
				g = b_2.FILE;
				f = (com.box.androidlib.a.a_2) com.box.androidlib.a_2.b().newInstance();
				// Set all the attributes for the file we've just reached.
				for (int i = 0; i < atts.getLength(); i++) {
					f.a(atts.getLocalName(i), atts.getValue(i));
				}
				// A file must appear inside a folder; e is null before the first folder opens.
				e.a(f);
				f.a(e);
				f.b(e.a());
			} else if (localName.equals("tag")) {
				// A tag seen before any folder or file is ignored because g is still null.
				if (g == b_2.FILE) {
					f.f().add(com.box.androidlib.e.c.b(atts.getValue("id")));
				} else if (g == b_2.FOLDER) {
					e.j().add(com.box.androidlib.e.c.b(atts.getValue("id")));
				}
			}
		} catch (IllegalAccessException e) {
			// Creation failures are only printed, so the element is skipped and d may stay null.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String namespaceUri, String localName, String qName) {
		super.endElement(namespaceUri, localName, qName);
		if (localName.equals("folder")) {
			// We've reached the end of the current folder. Set the current folder to its parent now.
			e = e.g();
		}
	}
	
	/**
	 * Gets the parsed root folder object.
	 * 
	 * @return The root folder.
	 */
	public com.box.androidlib.a.b_2 a() {
		// Null until a folder element has been parsed.
		return d;
	}
	
}
