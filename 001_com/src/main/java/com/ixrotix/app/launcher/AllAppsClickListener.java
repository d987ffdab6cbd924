/*
 * Makes the launcher's all-apps view visible whenever the view this listener is attached to is
 * tapped.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class AllAppsClickListener implements View.OnClickListener {
    final AllApps2D allApps;

    //constructor
    AllAppsClickListener(AllApps2D allApps1) {super(); allApps = allApps1;
    }

    @Override
    public void onClick(View view) {
        allApps.launcher.setAllAppsVisible(true);
    }
}
