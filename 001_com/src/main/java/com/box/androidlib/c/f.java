package com.box.androidlib.c;

/**
 * Receives one string result; IO errors arrive through the inherited callback.
 */
public interface f extends g {
	public void a(String string);
}
