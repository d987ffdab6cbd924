/*
 * Done-button handler for the tutorial: when checkDefault is set it opens default settings for the
 * launcher, or for the call log if setDefaultLauncher is false, and it finishes the tutorial
 * activity in every case.
 */
package com.ixrotix.app.core.activation;

import android.view.View;

import ixrotix.util.DefaultAppHelper;

class TutorialDoneClickListener implements View.OnClickListener {
    final SetDefaultTutorial tutorial;

    TutorialDoneClickListener(SetDefaultTutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public void onClick(View view) {
        if(tutorial.checkDefault) {
            if(tutorial.setDefaultLauncher)
                DefaultAppHelper.openDefaultSettings(tutorial, DefaultAppHelper.launcherType);
            else DefaultAppHelper.openDefaultSettings(tutorial, DefaultAppHelper.calllogType);
        }
        tutorial.finish();
    }
}
