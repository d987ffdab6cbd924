/*
 * Receives a broadcast and passes all work, with the receiver and context, to a newly started
 * SubscriptionAccountThread, so onReceive returns at once.
 */
package com.ixrotix.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.util.EtpLog;

public class EtpSubscriptionReceiver extends BroadcastReceiver {
  private static final String TAG="EtpSubscriptionReceiver";
  
  @Override
  public void onReceive(Context context, Intent intent) {
    EtpLog.info(TAG, "onReceive");
    
    new SubscriptionAccountThread( this, context ).start();
  }
}
