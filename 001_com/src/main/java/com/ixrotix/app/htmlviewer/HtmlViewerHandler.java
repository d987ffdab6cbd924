package com.ixrotix.app.htmlviewer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the loaded HTML data once the loader thread is done.
 */
class HtmlViewerHandler extends Handler
{
	final HtmlViewerActivity activity;
	
	HtmlViewerHandler(HtmlViewerActivity activity) {
		this.activity = activity;
	}
    
    @Override
    public void handleMessage(Message msg)
    {
        //Loading the HTML data is done.
    	//Now we should update the views accordingly.
        if (msg.what == 0)
        {
    		// Runs on the main thread, where the WebView may be touched. The text is loaded as
    		// UTF-8 HTML, then the loading view is swapped for the content.
    		activity.webView.loadDataWithBaseURL(null, activity.htmlData.toString(), "text/html", "UTF-8", null);
    		activity.loadingView.setVisibility(View.GONE);
    		activity.contentView.setVisibility(View.VISIBLE);
        }
    }
}
