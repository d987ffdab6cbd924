package com.box.androidlib.c;

/**
 * Receives a key with its response string; IO errors arrive through the inherited callback.
 */
public interface e extends g {
	public void a(String key, String response);
}
