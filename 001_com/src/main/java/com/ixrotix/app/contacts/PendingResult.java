/*
 * Mutable holder for a result code, message and intent, plus a title and summary that the
 * constructor leaves null; code defaults to -1.
 */
package com.ixrotix.app.contacts;

import android.content.Intent;

/**
 * <p>
 * A pending result.
 * </p>
 * 
 */
final class PendingResult
{
	public int code = -1;

	public String message = null;

	public Intent data = null;

	public String title = null;

	public String summary = null;

	public PendingResult(int code, String message, Intent data) {
		super();
		this.code = code;
		this.message = message;
		this.data = data;
	}
}
