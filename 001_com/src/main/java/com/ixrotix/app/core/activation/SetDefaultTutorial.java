package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;

/**
 * Explains how to make this app the default launcher or call log. With checkDefault, its done
 * button then opens the system's default-app settings (TutorialDoneClickListener).
 */
public class SetDefaultTutorial extends Activity {
    boolean setDefaultLauncher;
    boolean checkDefault;

    /**
     * @param setDefaultLauncher the launcher (true) or the call log (false)
     * @param checkDefault open the default-app settings when done
     * @param newTask start in a new task, for callers that finish right away
     */
    public static void start(Context context, boolean setDefaultLauncher, boolean checkDefault, boolean newTask) {
        Intent intent = new Intent(context, SetDefaultTutorial.class);
        intent.putExtra("setDefaultLauncher", setDefaultLauncher);
        intent.putExtra("checkDefault", checkDefault);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultLauncher = getIntent().getBooleanExtra("setDefaultLauncher", true);
        checkDefault = getIntent().getBooleanExtra("checkDefault", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText(setDefaultLauncher ? AppStrings.clearLauncherHint : AppStrings.clearCalllogHint);
        layout.addView(hint);
        Button done = new Button(this);
        done.setText(AppStrings.okButtonLabel);
        done.setOnClickListener(new TutorialDoneClickListener(this));
        layout.addView(done);
        setContentView(layout);
    }
}
