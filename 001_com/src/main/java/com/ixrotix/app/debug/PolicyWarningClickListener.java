/*
 * Confirm button handler of the unlock warning, which sets the owner's unlocked flag so long
 * clicks open the edit dialog.
 */
package com.ixrotix.app.debug;

import android.content.DialogInterface;

class PolicyWarningClickListener implements
    DialogInterface.OnClickListener {

  final PolicyInformation owner;

  PolicyWarningClickListener(PolicyInformation policyInformation) {
  
    owner = policyInformation;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.unlocked = true;
  }
}
