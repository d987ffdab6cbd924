package com.box.androidlib.c;

/**
 * Receives a parsed response with its action explanation; IO errors arrive through the inherited
 * callback.
 */
public interface d extends g {
	public void a(com.box.androidlib.a.d response, String actionExplanation);
}
