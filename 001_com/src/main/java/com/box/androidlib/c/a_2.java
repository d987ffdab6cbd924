package com.box.androidlib.c;

/**
 * Listener for requests that end in either a numeric id or a string; IO errors use the inherited
 * callback.
 */
public interface a_2 extends g {
	
	/**
	 * The result of a request that returns an id.
	 * 
	 * @param id
	 *            the id of the item in question.
	 */
	public void a(long id);
	
	/**
	 * The result of a request that returns a string.
	 * 
	 * @param text
	 *            the string of text that was returned.
	 */
	public void a(String text);
	
}
