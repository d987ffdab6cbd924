package com.ixrotix.app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.service.config.ServerUrls;

import ixrotix.util.AppUtils;

public class AboutActivity extends Activity {

    /**
     * What a click on the terms text does is defined by TosLinkSpan.
     */
    private ClickableSpan linkSpan = new TosLinkSpan(this);

    final void sendUpdateBroadcast() {
        Intent intent = new Intent("com.ixrotix.intent.action.UPDATE_APPS_FOREGROUND");
        intent.putExtra("fromSettings", true);
        sendBroadcast(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.FEATURE_LEFT_ICON must be requested before setContentView, and its icon is set
        // right after.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(LayoutIds.about);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.appIcon);
        TextView version = (TextView) findViewById(ViewIds.versionText);
        Object[] objArr = new Object[1];
        objArr[0] = AppUtils.getVersionName(this);
        version.setText(getString(StringIds.versionFormat, objArr));
        TextView apiBase = (TextView) findViewById(ViewIds.apiBaseText);
        objArr = new Object[1];
        objArr[0] = ServerUrls.apiBaseUrl();
        apiBase.setText(getString(StringIds.apiBaseFormat, objArr));
        TextView copyright1 = (TextView) findViewById(ViewIds.copyrightText);
        objArr = new Object[1];
        objArr[0] = Integer.valueOf(2013);
        copyright1.setText(Html.fromHtml(getString(StringIds.copyrightFormat, objArr)));
        copyright1.setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.altCopyrightText)).setVisibility(View.GONE);
        TextView terms = (TextView) findViewById(ViewIds.termsText);
        terms.setLinkTextColor(getResources().getColor(ColorRes.linkColor));
        // Without LinkMovementMethod the TextView would not pass touches on to the clickable span.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast needs the layout to give this TextView spannable text; otherwise it throws
        // ClassCastException.
        Spannable text = (Spannable) terms.getText();
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span runs from 0 to the text length and
        // so covers every character.
        text.setSpan(this.linkSpan, 0, text.toString().length() + 0, 33);
        ((Button) findViewById(ViewIds.cancelButton)).setOnClickListener(new FinishActivityListener(this));
        ((Button) findViewById(ViewIds.feedbackButton)).setOnClickListener(new AboutFeedbackClickListener(this));
        ((Button) findViewById(ViewIds.closeButton)).setOnClickListener(new FinishActivityListener(this));
    }
}
