package ixrotix.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ixrotix.util.EtpLog;

/**
 * StartActivityHelper relaunches its own intent without the component; if no
 * enterprise app can handle it, the patched-apk category is removed so that a
 * personal side app can match.
 */
public class StartActivityHelper extends android.app.Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EtpLog.debug("StartActivityHelper", "StartActivityHelper onCreate() is called");
        
        Intent itt = getIntent();
        boolean hasRequestCode = getIntent().getBooleanExtra(
                "has_request_code", false);
        // Without the component the intent resolves by action, data and categories again instead
        // of naming one activity.
        itt.setComponent(null);
        if(hasRequestCode){
            EtpLog.debug("StartActivityHelper", "FLAG_ACTIVITY_FORWARD_RESULT is set");
            // This activity finishes at once, so forwarding passes the result straight back to
            // whoever started it.
            itt.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }

        PackageManager pm = getPackageManager();
        // If nothing matches with the current categories, the category is dropped before
        // launching.
        if (pm.queryIntentActivities(itt, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            EtpLog.debug("StartActivityHelper", "Cannot find enterprise app to handle this intent, try personal side app");
            itt.removeCategory("ixrotix.intent.category.patchedapk");
        }
        startActivity(itt);

        finish();
    }

}
