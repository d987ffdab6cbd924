package com.ixrotix.app.contacts.callinfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ixrotix.app.Activity;

/**
 * A simple activity that launches a REAL_CALL for a CALL action carrying an etptel number.
 */
public class OutgoingCallForwarder extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        // Only ixrotix.intent.action.CALL with an etptel URI is forwarded. Every other intent
        // just finishes the activity.
        if (action != null && action.equals("ixrotix.intent.action.CALL"))
        {
            // This branch expects the intent to carry a data URI that has a scheme.
            Uri num = getIntent().getData();

            if (num.getScheme().equals("etptel"))
            {
                String scheme = "etptel";

                Intent i = new Intent("ixrotix.intent.action.REAL_CALL");
                // The number is rewrapped under the same etptel scheme, with no fragment.
                i.setData(Uri.fromParts(scheme, num.getSchemeSpecificPart(), null));
                // NEW_TASK lets the call start in its own task, since this activity finishes right
                // after.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);
                finish();
            }
            else
            {
                finish();
            }
        }
        else
        {
            finish();
        }
    }
}
