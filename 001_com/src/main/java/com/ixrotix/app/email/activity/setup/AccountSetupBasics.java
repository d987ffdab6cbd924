package com.ixrotix.app.email.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.activity.MessageListFragment;
import com.ixrotix.app.email.provider.Mailbox;

import ixrotix.app.Activity;

/**
 * Sets up a new Exchange account: address, password, server (host[:port]), optional user name
 * and SSL. The account is stored as SaveSettingsFromCore stores the one of the activation, then
 * its inbox list opens.
 */
public class AccountSetupBasics extends Activity implements View.OnClickListener {
    EditText emailView;
    EditText passwordView;
    EditText hostView;
    EditText userNameView;
    CheckBox sslView;

    public static void startNewSetup(android.app.Activity from) {
        from.startActivity(new Intent(from, AccountSetupBasics.class));
    }

    public static void actionNewAccount(android.app.Activity from) {
        startNewSetup(from);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        emailView = field(layout, StringIds.account_setup_email_hint, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordView = field(layout, StringIds.account_setup_password_hint, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        hostView = field(layout, StringIds.account_setup_server_hint, InputType.TYPE_TEXT_VARIATION_URI);
        userNameView = field(layout, StringIds.account_setup_username_hint, InputType.TYPE_CLASS_TEXT);
        sslView = new CheckBox(this);
        sslView.setText(StringIds.account_setup_ssl_label);
        layout.addView(sslView);
        Button next = new Button(this);
        next.setText(StringIds.account_setup_next_action);
        next.setOnClickListener(this);
        layout.addView(next);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int hint, int variation) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        layout.addView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        String email = emailView.getText().toString().trim();
        String host = hostView.getText().toString().trim();
        if (email.indexOf('@') <= 0 || host.length() == 0) {
            emailView.setError(getString(StringIds.account_setup_invalid));
            return;
        }
        Intent settings = new Intent();
        settings.putExtra("email", email);
        settings.putExtra("password", passwordView.getText().toString());
        settings.putExtra("host", host);
        settings.putExtra("userName", userNameView.getText().toString().trim());
        settings.putExtra("sslRequired", sslView.isChecked());
        long accountId = SaveSettingsFromCore.saveAccount(this, settings);
        startActivity(MessageListFragment.createIntent(this, accountId,
                Mailbox.findMailboxIdForAccount(this, accountId, 0), 0, 0));
        finish();
    }
}
