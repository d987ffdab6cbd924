/*
 * Click handler for placeholder tabs, built by DivideDialtactsActivity.addTab. The intent it
 * builds has the stored action, an optional MIME type, the unflattened component, and the new-task
 * and no-animation flags. When useResult is false, the component is started and the tab activity
 * finishes. When it is true, the app picker opens for a result instead, and onActivityResult reads
 * the tab index back.
 */
package ixrotix.app.contacts;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

class TabClickListener implements View.OnClickListener {
    final DivideDialtactsActivity activity;
    private final String action;
    private final String mimeType;
    private final String component;
    private final boolean useResult;
    private final int tabIndex;

    TabClickListener(DivideDialtactsActivity activity, String action, String mimeType,
                     String component, boolean useResult, int tabIndex) {
        this.activity = activity;
        this.action = action;
        this.mimeType = mimeType;
        this.component = component;
        this.useResult = useResult;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent(action);
        if (mimeType != null) {
            mIntent.setType(mimeType);
        }
        mIntent.setComponent(ComponentName.unflattenFromString(component));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!useResult) {
            // The application context is used, which the NEW_TASK flag above allows. Passing zero
            // animations after finish suppresses the exit transition.
            activity.getApplicationContext().startActivity(mIntent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            // No default app chosen yet: let the user pick one for this tab
            Intent mIntent1 = new Intent();
            // The request code and the "type" extra must match the checks in
            // DivideDialtactsActivity.onActivityResult.
            mIntent1.putExtra("type", tabIndex);
            mIntent1.setComponent(new ComponentName(activity.getPackageName(), "com.ixrotix.app.launcher.SelectContactsTabApp"));
            activity.startActivityForResult(mIntent1, 12345);
        }
    }
}
