/*
 * Intercepts every URL the web view would load and starts another activity instead, choosing the
 * intent from the hit test of the last touch rather than from the URL's scheme. Intents are
 * started from the activity's application context, hence the new-task flag on each.
 */
package com.ixrotix.app.htmlviewer;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Maps a click on a link in the HTML data to the matching ixrotix
 * intent: a call for phone numbers, a mail for e-mail addresses, a view otherwise.
 */
class HtmlViewerWebClient extends WebViewClient
{
	final HtmlViewerActivity activity;
	
	HtmlViewerWebClient(HtmlViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		WebView.HitTestResult hr = view.getHitTestResult();
		int htType = hr.getType();
		String exRes = hr.getExtra();
		switch (htType)
		{
			case WebView.HitTestResult.EMAIL_TYPE:
				// The mailto URL is parsed into recipients, subject, cc and body; the To field is
				// split on commas, so "a@x,b@y" becomes two addresses.
				MailTo mt = MailTo.parse(url);
				Intent intent = new Intent("ixrotix.intent.action.SEND");
				intent.putExtra(Intent.EXTRA_EMAIL, mt.getTo().split(","));
				intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				intent.putExtra(Intent.EXTRA_CC, mt.getCc());
				intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
				intent.setType("message/rfc822");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.context.startActivity(intent);
			break;
			case WebView.HitTestResult.PHONE_TYPE:
				if (!TextUtils.isEmpty(exRes)) 
				{
					// The number from the hit test becomes the scheme-specific part of an etptel
					// URI; an empty number starts nothing.
					Uri etpUri = Uri.fromParts("etptel", exRes, null);
					Intent svcIntent = new Intent("ixrotix.intent.action.CALL", etpUri);
					svcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.context.startActivity(svcIntent);
				}
			break;
			default:
				Intent intentView = new Intent("ixrotix.intent.action.VIEW", Uri.parse(url));
				intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.context.startActivity(intentView);
			break;
		}
		// True tells the web view not to load the URL itself, so the shown page stays in place.
		return true;
	}
}
