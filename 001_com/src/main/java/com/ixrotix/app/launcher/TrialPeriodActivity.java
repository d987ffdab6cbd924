/*
 * Shows an untitled trial-period notice with a close button that finishes the activity. Any web
 * addresses, emails, phone numbers and map addresses in the message are made clickable.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class TrialPeriodActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so it comes ahead of initViews,
        // which sets the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.i("TrialPeriodActivity", "onCreate");
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.trial_period);
        TextView messageView = findViewById(R.id.trial_message);
        messageView.setText(getString(R.string.trial_message));
        Linkify.addLinks(messageView, Linkify.ALL);
        ((Button) findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
