package com.ixrotix.app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

/**
 * The user's card: shows the account e-mail and a name the user types; save stores the name.
 */
public class BusinessCardView extends LinearLayout {
    static final String NAME_KEY = "com.ixrotix.app.launcher.business_card_name";
    final EditText nameField;

    public BusinessCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameField = new EditText(context);
        nameField.setText(SettingsStore.getString(context, NAME_KEY, ""));
        nameField.setHint(SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_account_email", ""));
        addView(nameField);
    }

    void saveInfo() {
        SettingsStore.put(getContext(), SettingsScope.LAUNCHER, NAME_KEY, nameField.getText().toString());
    }
}
