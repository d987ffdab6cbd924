/*
 * Activity that shows a cancellable progress dialog while a SubscriptionStatusThread runs, with a
 * SubscriptionHandler created for each instance. showConfirmDialog offers an alert that cannot be
 * cancelled, whose positive and negative buttons go to skip and open-URL listeners. Pressing back
 * leaves ETP mode and starts the default launcher instead of closing the activity.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.LauncherIntents;

public class EtpSubscriptionUI extends Activity {
  ProgressDialog progressDialog = null;
  Handler handler = new SubscriptionHandler( this );

  final void showConfirmDialog() {
    final String title = getString(AppStrings.subscriptionDialogTitle);
    final String message = getString(AppStrings.subscriptionDialogMessage);
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(title)
      .setMessage(message)
      .setPositiveButton(AppStrings.okButton, new SubscriptionSkipListener(this))
      .setNegativeButton(AppStrings.subscriptionDialogNegative, new SubscriptionOpenUrlListener(this));
    builder.create().show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    progressDialog = new ProgressDialog(this);
    try{
      progressDialog.setTitle( AppStrings.subscriptionProgressTitle );
      progressDialog.setMessage(getString(AppStrings.subscriptionProgressMessage));
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new SubscriptionCancelListener(this));
      progressDialog.show();
    }catch( Exception e ){
      e.printStackTrace();
    }

    SubscriptionStatusThread subscriptionStatusThread = new SubscriptionStatusThread(this);
    subscriptionStatusThread.start();
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back never finishes this activity. It turns ETP mode off and hands
    // over to the default launcher.
    EtpCoreUtil.setEtpMode(this, false);
    LauncherIntents.startDefaultLauncher( this );
  }
}
