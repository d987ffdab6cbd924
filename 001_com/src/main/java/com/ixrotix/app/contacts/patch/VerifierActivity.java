/*
 * Passes the incoming intent on to another activity for a calling package that passes a package
 * check, renaming insert actions with an "etp." prefix.
 */
package com.ixrotix.app.contacts.patch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ixrotix.app.Activity;
import ixrotix.util.EtpPermission;

public class VerifierActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCallingPackage is null unless the activity was started for a result, so such launches
        // end here.
        String caller = getCallingPackage();
        Log.d("verify", "caller:" + (caller == null));
        if (caller == null) {
            finish();
            return;
        }

        boolean verified = EtpPermission.isPackageTrusted(this, caller);
        Log.d("verify", "verified" + verified);
        if (!verified) {
            finish();
            return;
        }

        Intent i = getIntent();
        // Clearing the component makes the system resolve the intent again by its action rather
        // than relaunching this activity.
        i.setComponent(null);

        // Forward insert requests under the etp-prefixed actions
        if (Intent.ACTION_INSERT.equals(i.getAction()))
            i.setAction("etp." + Intent.ACTION_INSERT);
        else if (Intent.ACTION_INSERT_OR_EDIT.equals(i.getAction()))
            i.setAction("etp." + Intent.ACTION_INSERT_OR_EDIT);

        // The forwarded activity's result goes straight back to the original caller.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        startActivity(i);
        finish();
    }
}
