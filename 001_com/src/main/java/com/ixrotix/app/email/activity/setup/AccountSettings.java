package com.ixrotix.app.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.activity.AccountFolderList;
import com.ixrotix.app.email.activity.OofMessageSettings;
import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.app.Activity;

/**
 * Settings of one account: its name, the sender name and the signature, saved when the screen
 * closes; from here the out-of-office settings and the account list open.
 */
public class AccountSettings extends Activity implements View.OnClickListener {
    /** The key the settings screens (EtpSettingsActivity, EtpSettingsFragment) put the id under. */
    static final String EXTRA_ACCOUNT_ID = "account_id";
    EmailContent.Account account;
    EditText nameView;
    EditText senderView;
    EditText signatureView;
    Button oofButton;
    Button accountsButton;

    public static void start(Context context, long accountId) {
        Intent i = new Intent(context, AccountSettings.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(i);
    }

    public static void a(android.app.Activity activity, long accountId) {
        start(activity, accountId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = EmailContent.Account.restoreAccountWithId(this, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1));
        if (account == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = field(layout, StringIds.account_settings_name_label, account.mDisplayName);
        senderView = field(layout, StringIds.account_settings_sender_label, account.mSenderName);
        signatureView = field(layout, StringIds.account_settings_signature_label, account.mSignature);
        oofButton = button(layout, StringIds.account_settings_oof_label);
        accountsButton = button(layout, StringIds.account_settings_accounts_label);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, int hint, String value) {
        EditText view = new EditText(this);
        view.setHint(hint);
        view.setText(value);
        layout.addView(view);
        return view;
    }

    private Button button(LinearLayout layout, int text) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(this);
        layout.addView(b);
        return b;
    }

    @Override
    public void onClick(View v) {
        if (v == oofButton) {
            OofMessageSettings.start(this, account.id);
        } else if (v == accountsButton) {
            AccountFolderList.launch(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (account != null) {
            ContentValues values = new ContentValues();
            values.put("displayName", nameView.getText().toString());
            values.put("senderName", senderView.getText().toString());
            values.put("signature", signatureView.getText().toString());
            account.update(this, values);
        }
    }
}
