/*
 * Full-screen popup that showPopup launches while the keyguard restricts input. It inflates the
 * full-screen layout and ignores the back key.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrotix.app.messenger.LayoutIds;

/**
 * A full screen activity for showing the SMS/MMS popup
 */
public class PopupActivityFullScreen extends PopupActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
   
   /**
    * The back key is consumed here, so only the popup's own buttons, or a dismiss broadcast, can
    * close it.
    */
   @Override
   public void onBackPressed() {
      return;
   }
   
   @Override
   protected View createContentView(LayoutInflater inflater) {
      return inflater.inflate(LayoutIds.popupFullScreen, null);
   }
}
