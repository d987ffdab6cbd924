/*
 * Permissions-step screen that asks the user to make the app a device administrator, hosted either
 * by ActivationActivity or by the standalone SetDefaultAdmin activity. The confirm button gets a
 * DeviceAdminClickListener. On each resume or configuration change, refreshStatus resets the local
 * setdefaultdone flag to false, interrupts any worker, and moves on if the confirm button is
 * disabled. Moving on means reporting STATUS_OK and logging an analytics event inside
 * ActivationActivity, or finishing and opening the launcher when the host is SetDefaultAdmin.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LauncherLoader;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.EtpLog;
import ixrotix.util.ScreenIds;
import ixrotix.util.Utils;

public class SetDefaultAdminFragment extends BaseActivationFragment {

    private static int toastDelayMs = 3000;

    private static String packageName = ixrotix.ServiceNames.primaryName;
    private static String adminClassName = "com.ixrotix.app.core.EtpAdmin";

    private final ActivationStep step = ActivationStep.STEP_PERMISSIONS;
    private final ActivationProgress progress = ActivationProgress.PROGRESS_PERMISSIONS_SET_DEFAULT_ADMIN;

    Activity activity;
    private Thread worker;
    Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ixrotix.util.EtpLog.debug("ETPSetDefaultAdmin", "onCreateView");
        return inflater.inflate(LayoutIds.setDefaultAdminLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = this.getActivity();
        initViews(getView());
    }

    private void initViews(View v) {
        View rootView = v.findViewById(ViewIds.rootView);
        Utils.setTiledBackground(activity, rootView, Drawables.tiledBackground);

        TextView descriptionView = (TextView) v.findViewById(ViewIds.descriptionView);
        descriptionView.setText(Html.fromHtml(getString(AppStrings.setDefaultAdminDescription)));

        TextView summaryView = (TextView) v.findViewById(ViewIds.summaryView);
        summaryView.setText(getString(AppStrings.setDefaultAdminSummary));

        confirmButton = (Button) v.findViewById(ViewIds.confirmButton);
        // A new listener is attached each time initViews runs, including after a configuration
        // change.
        confirmButton.setOnClickListener(new DeviceAdminClickListener(this));
    }

    private void refreshStatus() {
        // Written before any check, so the flag reads false after every refresh, whatever
        // advanceIfDefault then does.
        SettingsStore.put(activity, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.setdefaultdone", "false");

        // Stop any running worker.
        stopWorker();

        updateUi();
        advanceIfDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        EtpLog.info("ETPSetDefaultAdmin", "onResume");

        refreshStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        EtpLog.info("ETPSetDefaultAdmin", "onConfigurationChanged");

        // Views are set up again before refreshStatus, so advanceIfDefault reads the confirm
        // button from the current view.
        initViews(getView());
        refreshStatus();
    }

    private void advanceIfDefault() {
        // A disabled confirm button is the only sign that the step is done; with any other host,
        // nothing happens.
        if (isNotConfirmed()) {
            if (activity instanceof ActivationActivity) {
                ((ActivationActivity) activity).onStepFinish(step, progress, StepResult.STATUS_OK);
                AnalyticsTracker.trackActivation(getActivity(), getClass(), ScreenIds.setDefaultAdmin);
            } else if (activity instanceof SetDefaultAdmin) {
                activity.finish();
                // finish() only schedules the close, so the launcher intent is still sent from
                // this fragment.
                launchLauncher();
            }
        }
    }

    private boolean isNotConfirmed() {
        return !confirmButton.isEnabled();
    }

    private void launchLauncher() {
        Intent goTo = new Intent(Intent.ACTION_MAIN);
        goTo.setClassName(activity, LauncherLoader.class.getName());
        // ACTION_MAIN aimed explicitly at LauncherLoader, started in a new task, with the
        // gotoEtpLauncher extra set to true for the receiver to read.
        goTo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goTo.putExtra("gotoEtpLauncher", true);
        startActivity(goTo);
    }

    // Always reports false.
    public static boolean isAvailable(Context context) {
        return false;
    }

    private void updateUi() {
        EtpLog.info("ETPSetDefaultAdmin", "updateUI");
    }

    private void stopWorker() {
        // With no worker set there is nothing to interrupt.
        if (worker != null) {
            worker.interrupt();
        }
    }

    @Override
    public ActivationStep getStep() {
        return step;
    }

    @Override
    public ActivationProgress getProgress() {
        return progress;
    }
}
