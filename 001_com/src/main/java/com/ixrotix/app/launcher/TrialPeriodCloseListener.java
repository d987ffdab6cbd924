package com.ixrotix.app.launcher;

import android.view.View;

/**
 * Any click only finishes the trial period activity.
 */
class TrialPeriodCloseListener implements android.view.View.OnClickListener {

    final TrialPeriodActivity trialActivity;
    TrialPeriodCloseListener(TrialPeriodActivity trialActivity) {
        this.trialActivity = trialActivity;
    }

    @Override
    public void onClick(View view) {
        trialActivity.finish();
    }
}
