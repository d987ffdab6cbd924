/*
 * Click listener that cancels the dialog passed to its constructor, closing the policy edit dialog
 * without saving anything.
 */
package com.ixrotix.app.debug;

import android.app.Dialog;
import android.view.View;

class DialogCancelClickListener implements View.OnClickListener {

  final PolicyInformation owner;

  final Dialog dialog;

  DialogCancelClickListener(PolicyInformation policyInformation, Dialog lv) {
    owner = policyInformation;
    dialog = lv;
  }

  @Override
  public void onClick(View v) {
    dialog.cancel();
  }
};
