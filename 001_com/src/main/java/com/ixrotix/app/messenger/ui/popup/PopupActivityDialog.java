/*
 * Dialog-style popup that showPopup launches when the keyguard is not restricting input. It
 * inflates the same dialog layout as the base class but sets no background resource on it.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrotix.app.messenger.LayoutIds;

/**
 * A Dialog style activity for showing the SMS/MMS popup
 */
public class PopupActivityDialog extends PopupActivity {
   // Overrides --------------------------------
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
   
   @Override
   protected View createContentView(LayoutInflater inflater) {
      return inflater.inflate(LayoutIds.popupDialog, null);
   }
}
