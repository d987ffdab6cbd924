/*
 * Shows a terms-of-use page and lets the user accept or decline it, or only read and close it.
 * showIfAcceptanceExpired uses a policy value and the stored last-acceptance time to decide
 * whether to start this activity for a result. onCreate then reads the show_only and show_etp
 * intent extras, which choose the content source (a fixed web page or the policy's HTML) and the
 * buttons that appear. Accept, decline and close are handled by separate listener classes. The
 * back key first steps back through the WebView's history and, outside show-only mode, finally
 * starts the default launcher.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;
import ixrotix.util.StringUtil;

public class TermOfUse extends Activity
{
    private WebView webView;
    private TextView messageView;
    private Button acceptButton;
    private Button declineButton;
    private Button closeButton;
    private boolean showOnly;
    private boolean showEtp;

    /**
     * Opens this screen and returns true only when the policy has terms content and more time has
     * passed since the last acceptance than the allowed window. The window defaults to 100 days,
     * 100*24*60*60*1000 = 8,640,000,000 ms. Both stored values go through Long.parseLong, so a
     * non-numeric value throws NumberFormatException.
     */
    public static boolean showIfAcceptanceExpired(Activity activity) {
        long acceptanceValidTime = Long.parseLong(PolicyStore.getPolicyWithDefault(activity,
                "com.ixrotix.app.launcher.policy.tos_acceptance_valid_time", String.valueOf(100L * 24L * 60L * 60L * 1000L)));
        // The default of -1 means no acceptance was ever stored. curTime minus -1 exceeds any
        // realistic window, so the page then shows whenever content exists.
        long lastTosTime = Long.parseLong(SettingsStore.getString(activity,
                "com.ixrotix.app.etpsettings.tos_last_accept_time", "-1"));
        long curTime =  System.currentTimeMillis();
        // The empty default here differs from the built-in text used in onCreate, so no popup
        // appears when the policy sets no content.
        String tosContent = PolicyStore.getPolicyWithDefault(activity, "com.ixrotix.app.launcher.policy.tos_content", "");
        EtpLog.info("TermOfUse", "tosContent empty?: " + tosContent.equals("") + "  curTime-lastTosTime > validTime?: " + (curTime - lastTosTime > acceptanceValidTime));
        boolean tospopup = (curTime - lastTosTime > acceptanceValidTime && !tosContent.equals(""));
        if(tospopup) {
            Intent intent = new Intent(activity, TermOfUse.class);
            // Request code 1, so the outcome comes back to the calling activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 1);
        }
        return tospopup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // show_only replaces accept and decline with a single close button; show_etp replaces the
        // policy HTML with a fixed remote page.
        showOnly = getIntent().getBooleanExtra("show_only", false);
        showEtp = getIntent().getBooleanExtra("show_etp", false);

        setContentView(R.layout.term_of_use);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        messageView = findViewById(R.id.message_text);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setSupportZoom(false);

        if(showEtp) {
            webView.loadUrl("http://www.launcher-vendor.example/legal/tos.html");
            webView.setWebViewClient(new TermOfUseWebViewClient(this));

            messageView.setText(getString(R.string.etp_tos_title));
        } else {
            String tosContent = PolicyStore.getPolicyWithDefault(this, "com.ixrotix.app.launcher.policy.tos_content", getString(R.string.default_tos_text));
            EtpLog.info("TermOfUse", "TOS content: " + tosContent);
            // A null base URL loads the policy string as inline HTML with UTF-8 encoding.
            webView.loadDataWithBaseURL(null, tosContent, "text/html", "utf-8", null);

            String companyTitle = StringUtil.replaceCompanyName(this, getString(R.string.company_tos_title), true);
            messageView.setText(companyTitle);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        acceptButton = findViewById(R.id.accept_button);
        acceptButton.setOnClickListener(new TermOfUseAcceptListener(this));

        declineButton = findViewById(R.id.decline_button);
        declineButton.setOnClickListener(new TermOfUseDeclineListener(this));

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new TermOfUseCloseListener(this));

        // Exactly one set of controls is visible: either the close button alone, or accept and
        // decline.
        if(showOnly) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            acceptButton.setVisibility(View.VISIBLE);
            declineButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = true;

        // Only a key-down of BACK is intercepted. It steps back in the page history while there is
        // any, and otherwise falls through to the activity's default handling. Every other key or
        // action goes straight to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        result = super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // In show-only mode the user simply returns to the caller; otherwise leaving without a
        // choice also starts the default launcher.
        if (!showOnly) {
            LauncherIntents.startDefaultLauncher(this);
        }
    }
}
