package com.box.androidlib.c;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;

/**
 * Besides the shared IO error callback, this listener separates file-not-found and malformed-URL
 * failures.
 */
public interface b_2 extends g {
	public void a(long id);
	
	public void a(com.box.androidlib.a.a_2 response, String actionExplanation);
	
	public void a(FileNotFoundException fnfe);
	
	public void a(MalformedURLException mue);
}
