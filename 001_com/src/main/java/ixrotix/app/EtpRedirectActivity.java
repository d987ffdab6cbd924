/*
 * Retargets the incoming intent at the verifier activity inside the ETP package, adjusts its
 * flags, launches it and finishes at once.
 */
package ixrotix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ixrotix.divide.DivideUtils;

public class EtpRedirectActivity extends android.app.Activity {
    static String TAG = "EtpRedirectActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent callIntent = getIntent();
        callIntent.setComponent(new ComponentName(
                DivideUtils.findEtpPackageName(this),
                "com.ixrotix.app.contacts.patch.VerifierActivity"));

        // Drop the new-task flag of the incoming intent
        callIntent.setFlags(callIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);

        // If there is a request code it represents a forward call
        if (getIntent().getBooleanExtra("has_request_code", false)) {
            Log.d(TAG, "set forward flag and call startActivity");
            // With FORWARD_RESULT the verifier's result goes to whoever started this redirect,
            // which is why a plain startActivity is used here.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(callIntent);
        } else {
            Log.d(TAG,  "call startActivityForResult");
            startActivityForResult(callIntent, 2047);
        }

        // Reached in both branches, so this activity never stays on the back stack.
        finish();
    }
}
