package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

import ixrotix.ServiceNames;
import ixrotix.util.DefaultAppHelper;

/**
 * Makes this app the default launcher and call log: while another app is the default its button
 * clears that default, otherwise it opens the chooser. A persistent toast guides the user through
 * the system screens (ShowToastThread). Its info text links to SetDefaultTutorial.
 */
public class SetDefault extends Activity {
    /** How often ShowToastThread shows its toast again. */
    public static long toastIntervalMs = 3000;

    private Thread toastThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.setDefaultPermissions);
        TextView info = (TextView) findViewById(ViewIds.permissionsInfo);
        SpannableString text = new SpannableString(getString(AppStrings.setDefaultPermissionsInfo));
        text.setSpan(new SetDefaultTutorialSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        info.setText(text);
        info.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopToast();
        bind((Button) findViewById(ViewIds.setLauncherButton), DefaultAppHelper.launcherType);
        bind((Button) findViewById(ViewIds.setCalllogButton), DefaultAppHelper.calllogType);
    }

    @Override
    protected void onDestroy() {
        stopToast();
        super.onDestroy();
    }

    private boolean isOwnDefault(String type) {
        return DefaultAppHelper.hasForeignDefault(this, ServiceNames.primaryName, type);
    }

    private void bind(Button button, String type) {
        boolean launcher = DefaultAppHelper.launcherType.equals(type);
        ComponentName other = DefaultAppHelper.findPreferredComponent(this, type);
        button.setEnabled(!isOwnDefault(type));
        if (other != null) {
            button.setOnClickListener(launcher ? new ClearLauncherClickListener(this, other) : new ClearCallLogClickListener(this, other));
        } else {
            button.setOnClickListener(launcher ? new SetLauncherClickListener(this) : new SetCallLogClickListener(this));
        }
    }

    /** Finishes once this app is the default launcher and call log. */
    void finishIfComplete() {
        if (isOwnDefault(DefaultAppHelper.launcherType) && isOwnDefault(DefaultAppHelper.calllogType)) {
            finish();
        }
    }

    /** Shows the message again and again while the screen for the purpose is on top. */
    void showPersistentToast(Context context, String message, String purpose) {
        stopToast();
        toastThread = new ShowToastThread(this, context, purpose, Toast.makeText(context, message, Toast.LENGTH_LONG));
        toastThread.start();
    }

    private void stopToast() {
        if (toastThread != null) {
            toastThread.interrupt();
            toastThread = null;
        }
    }
}
