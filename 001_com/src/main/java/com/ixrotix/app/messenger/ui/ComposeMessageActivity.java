package com.ixrotix.app.messenger.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The conversation screen of the messenger, which is not part of this repository: only the intent
 * that opens a thread, which the SMS popup calls, is here.
 */
public class ComposeMessageActivity extends Activity {

   /** An intent for the conversation of threadId; a null or non-positive id opens a new one. */
   public static Intent createIntent(Context context, Long threadId) {
      Intent intent = new Intent(context, ComposeMessageActivity.class);
      if (threadId != null && threadId > 0) {
         intent.putExtra("thread_id", threadId.longValue());
      }
      return intent;
   }
}
