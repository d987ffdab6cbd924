/*
 * Save button handler for the policy edit dialog: it stores the EditText's current text under
 * policyName via PolicyInformation.savePolicy, shows a short policySaved toast with the owner
 * activity as context, and then dismisses the dialog.
 */
package com.ixrotix.app.debug;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrotix.app.launcher.StringIds;

class PolicySaveClickListener implements View.OnClickListener {

  final PolicyInformation owner;

  final String policyName;

  final EditText valueInput;

  final Dialog dialog;

  PolicySaveClickListener(PolicyInformation policyInformation, String policyName, EditText valueInput, Dialog lv) {
    owner = policyInformation;
    this.policyName = policyName;
    this.valueInput = valueInput;
    dialog = lv;
  }

  @Override
  public void onClick(View v) {
    PolicyInformation
        .savePolicy(owner, policyName, valueInput.getText().toString());
    Toast.makeText(owner, owner.getString(StringIds.policySaved),
        Toast.LENGTH_SHORT).show();
    dialog.dismiss();
  }
};
