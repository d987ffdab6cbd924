/*
 * Web view client for the compose screen that hands link taps to other activities instead of
 * loading them in the view. mailto links go to handleMailtoUrl with the current account. Every
 * other link is sent as a view intent, and the return value tells whether something took it.
 */
package com.ixrotix.app.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkOverrideClient extends WebViewClient {

			final MessageCompose activity;


			LinkOverrideClient(MessageCompose messageCompose) {
				super();
				activity = messageCompose;
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled;
                if (url == null || !url.toLowerCase().startsWith("mailto:")) {
                    String lowerUrl = url.toLowerCase();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    String action = "android.intent.action.VIEW";
                    // tel links get "etp" prefixed to their data; map links are aimed at the Maps
                    // package with the standard view action; all others use a custom view action.
                    // Each carries the browsable category.
                    if (lowerUrl.startsWith("tel:")) {
                        intent.setData(Uri.parse("etp" + url));
                        intent.addCategory("android.intent.category.BROWSABLE");
                    } else if (MessageViewFragment.isMapUrl(url)) {
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setPackage("com.google.android.apps.maps");
                    } else {
                        intent.addCategory("android.intent.category.BROWSABLE");
                        action = "ixrotix.intent.action.VIEW";
                    }
                    intent.setAction(action);
                    intent.setFlags(524288);
                    intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                    // When no activity matches, false is returned, so the web view is left to load
                    // the link itself.
                    try {
                        activity.startActivity(intent);
                        handled = true;
                    } catch (ActivityNotFoundException e) {
                        handled = false;
                    }
                } else {
                    handled = MessageCompose.handleMailtoUrl(activity, url, activity.accountId);
                }
                return handled;
            }
        }
