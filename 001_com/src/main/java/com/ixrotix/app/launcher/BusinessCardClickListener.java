/*
 * Click handler that, on any click, asks its business card view to save its info.
 */
package com.ixrotix.app.launcher;

import android.view.View;

class BusinessCardClickListener implements View.OnClickListener {

  final BusinessCardView card;
  
  BusinessCardClickListener(BusinessCardView card) {
    this.card = card;
  }

  @Override
  public void onClick(View v) {
    card.saveInfo();
  }

}
