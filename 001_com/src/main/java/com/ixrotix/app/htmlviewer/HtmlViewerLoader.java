package com.ixrotix.app.htmlviewer;

/**
 * Background task which reads the HTML data of the activity's intent.
 */
class HtmlViewerLoader implements Runnable
{
	final HtmlViewerActivity activity;
	HtmlViewerLoader(HtmlViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Runs on a background thread; loadHtmlData posts its result to the main thread.
		activity.loadHtmlData(activity.webView, activity.getIntent());
	}
}
