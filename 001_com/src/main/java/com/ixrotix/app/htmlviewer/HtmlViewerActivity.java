/*
 * Shows the HTML text behind the intent's data URI in a web view. onCreate inflates the layout,
 * configures the web view and starts a thread running HtmlViewerLoader, which calls loadHtmlData;
 * that method fills htmlData and sends message 0 to HtmlViewerHandler. The handler loads htmlData
 * into webView and swaps loadingView for contentView, so these fields are shared between the two
 * threads and must be set in onCreate before the thread starts.
 */
package com.ixrotix.app.htmlviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import ixrotix.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.util.EtpLog;
import ixrotix.webkit.ModifiedCABWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HtmlViewerActivity extends FragmentActivity
{
	ModifiedCABWebView webView;
	RelativeLayout loadingView;
	RelativeLayout contentView;
	StringBuilder htmlData;
	Context context;
	private WebViewClient webViewClient;
	private WebSettings settings;
	/**
	 * Built while the activity is constructed, so the no-argument Handler constructor binds it to
	 * that thread's looper, where the views may be touched.
	 */
	private Handler handler = new HtmlViewerHandler(this);
	
	/**
	 * Runs on the loader thread. The text is copied as read, line breaks included. The message is
	 * sent even if reading fails, and the handler then shows whatever was read, possibly nothing.
	 */
	final void loadHtmlData(WebView webView, Intent intent)
	{
		EtpLog.debug("HtmlViewerActivity", "loadHtmlData");
		InputStream in = null;
		try
		{
			in = getContentResolver().openInputStream(intent.getData());
			// No charset is given, so the bytes are decoded with the platform default charset.
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isr);
			// A fresh builder replaces the one made in onCreate.
			htmlData = new StringBuilder();
			char[] buffer = new char[4096];
			// Each read takes up to 4096 chars; the loop ends when read returns -1 at end of
			// stream.
			for (int n; (n = reader.read(buffer)) > 0; ) {
				htmlData.append(buffer, 0, n);
			}
			in.close();
			isr.close();
			reader.close();
		} 
		catch (IOException ex) {
			EtpLog.error("HtmlViewerActivity", "loadHtmlData fails: " + ex.getLocalizedMessage());
		}
		finally {
			// Closes the stream when an exception skipped the closes above.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		// notify that data are loaded and send it for drawing.
        Message msg = new Message();
        // Code 0 is the only value HtmlViewerHandler acts on.
        msg.what = 0;
        handler.sendMessage(msg);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout must contain the three views looked up below, or the casts and the handler
		// fail.
		setContentView(LayoutIds.htmlViewer);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// The web client starts activities through this context, which is why its intents carry
		// FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();
		htmlData = new StringBuilder();
		loadingView = (RelativeLayout)findViewById(ViewIds.htmlLoading);
		contentView = (RelativeLayout)findViewById(ViewIds.htmlContent);
		webView = (ModifiedCABWebView)findViewById(ViewIds.htmlWebView);
		
		settings = webView.getSettings();
		// No scripts, saved form data, saved passwords or plugins, and no images or network loads,
		// so only the markup itself is rendered; wide viewport and zoom let large pages be
		// pinched.
		settings.setJavaScriptEnabled(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setPluginState(WebSettings.PluginState.OFF);
		settings.setLoadsImagesAutomatically(false);
		settings.setBlockNetworkImage(true);
		settings.setBlockNetworkLoads(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		
		webViewClient = new HtmlViewerWebClient(this);
		webView.setWebViewClient(webViewClient);

		// Reading runs off the main thread, so onCreate returns while the loading view is still
		// shown.
		Thread htmlLoadTask = new Thread(new HtmlViewerLoader(this));
		htmlLoadTask.start();
	}
}
