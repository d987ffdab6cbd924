package com.ixrotix.app.launcher;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The all-apps grid of tablets.
 */
public class AllApps2D_HC extends AllApps2D {
    public AllApps2D_HC(Context context) {
        super(context);
    }

    @Override
    ArrayAdapter createAdapter(Context context) {
        return new AllApps2DHcAdapter(this, context, apps);
    }
}
