package com.box.androidlib.c;

import java.io.IOException;

/**
 * Base callback for every listener here; reports an IOException raised while a request runs.
 */
public interface g {
	
	/**
	 * An IO Error occurred.
	 * 
	 * @param ioe
	 *            the IOException that occurred.
	 */
	public void a(IOException ioe);
}
