package com.ixrotix.app.messenger.ui.popup;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.SmsMessage;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrotix.app.messenger.DrawableIds;
import com.ixrotix.app.messenger.LayoutIds;
import com.ixrotix.app.messenger.ViewIds;
import com.ixrotix.app.messenger.data.MessengerStarter;
import com.ixrotix.app.messenger.transaction.MessagingNotification;
import com.ixrotix.protocol.cache.SafeResolver;

import ixrotix.app.Activity;
import ixrotix.data.ActivationController;
import ixrotix.data.SettingsStore;
import ixrotix.data.SmsInboxContract;
import ixrotix.data.SmsPduParser;
import ixrotix.util.EtpLog;

/**
 * The base activity for showing the SmsMmsPopup. This provides all the processing to
 * show the new messages in a floating dialog on top of the current activity and provides
 * the ability to quickly reply in the process. 
 */
public class PopupActivity extends Activity implements TextView.OnEditorActionListener {
   // Constants
   private static final String TAG = PopupActivity.class.getSimpleName(); 
   /**
    * Replies shorter than this never show a character count.
    */
   public static final int CHARACTER_THRESHOLD = 60;

   // Data Members
   Handler handler;
   /**
    * Reply area height in pixels, used for the keyboard margins until the real height is measured
    * in InputTextWatcher.
    */
   int lastLayoutHeight = 106; 
   private String contactName = null;
   String phone = null;
   private String messageBody = null;
   Long threadId = 0L;
   private String formattedDate = null;
   private Long timestamp = 0L;
   private Uri uri = null;
   /**
    * Guards markAsRead so the provider and notifications are updated once per bound message.
    * bindIntent resets it.
    */
   private boolean markedRead = false;
   
   ViewGroup replyLayout = null;
   boolean editing = false;
   EditText replyInput = null;
   private TextView charCountView = null;
   Button sendButton = null;
   View placeholderView = null;
   private ScrollView scrollView = null;
   private TextView messageView = null;
   
   // Listeners
  
   private BroadcastReceiver dismissReceiver = null;

   private View.OnClickListener replyClickListener = new ReplyKeyguardListener(this);

   // Handles clicks on the edit button.
   private View.OnClickListener editClickListener = new EditClickListener(this);
   
   // Handles clicks on the cancel button.
   private View.OnClickListener cancelClickListener = new CancelClickListener(this);

   private View.OnClickListener sendClickListener = new SendClickListener(this);
   
   // Listener for dismissing the activity.
   private View.OnClickListener dismissClickListener = new DismissClickListener(this);
   
   private View.OnClickListener threadClickListener = new ThreadKeyguardListener(this);
   
   // Set watcher for the response input
   private final TextWatcher textWatcher = new InputTextWatcher(this);

   
  
   /**
    * Displays a popup window when a new SMS message is received
    */
   public static void showSmsPopup(Context context, Intent intent){
      // Expects at least one PDU in the intent. Only the first PDU's address is read, the bodies of
      // all PDUs are joined, and the null timestamp, thread id and uri are filled in by showPopup.
      SmsMessage[] msgs = SmsPduParser.parsePdus(intent);
      StringBuilder body = new StringBuilder();
      for (SmsMessage msg : msgs) {
         body.append(msg.getDisplayMessageBody());
      }
      showPopup(context, msgs[0].getDisplayOriginatingAddress(), body.toString(), null, null, null);
  }
  
   
   
   /**
    * Displays the message popup using available information.
    */
   public static void showPopup(Context context, String phone, String msgBody, Long timestamp, Long threadId, String msgUri){
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Shows the popup when the screen is off, or when the call state is idle and the top
      // activity is neither ComposeMessageActivity nor a setup screen.
      if(!pm.isScreenOn() || (PopupUtils.isCallActive(context) && 
            !PopupUtils.isConversationListShown(context) && !PopupUtils.isActivating(context))){
         // A missing or non-positive thread id is looked up from the phone number.
         if(threadId == null || threadId <= 0) {
            threadId = ActivationController.getThreadId(context, phone);
         }
         if(timestamp == null) {
            timestamp = System.currentTimeMillis();
         }
         KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Activity.KEYGUARD_SERVICE);
         // While the keyguard restricts input, the full-screen variant is used; otherwise the
         // dialog variant.
         Class<?> popupActivity = keyguardManager.inKeyguardRestrictedInputMode() ? PopupActivityFullScreen.class : PopupActivityDialog.class;
         // FLAG_ACTIVITY_NEW_TASK is required because the caller may be a receiver rather than an
         // activity. FLAG_ACTIVITY_NO_USER_ACTION keeps the current foreground activity from
         // treating this launch as the user leaving it.
         context.startActivity(new Intent(context, popupActivity)
         .putExtra("phone", phone)
         .putExtra("msgBody", msgBody)
         .putExtra("threadId", threadId)
         .putExtra("timestamp", timestamp)
         .putExtra("uri", msgUri)
         .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION));
      }
   }
   
   // Overrides --------------------------------
   protected View createContentView(LayoutInflater inflater) {
      // The base layout gets the popupBackground drawable. PopupActivityDialog overrides this and
      // skips the background.
      View contentView = inflater.inflate(LayoutIds.popupDialog, null);

      contentView.setBackgroundResource(DrawableIds.popupBackground);
      
      return contentView;
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      EtpLog.info(TAG, "onCreate");
      
      // Must run before setContentView, or the window feature request is rejected.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
   
      // Lets the popup turn the screen on and appear above the keyguard.
      getWindow().addFlags(
         WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
         WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      
      LayoutInflater inflater = LayoutInflater.from(this);
      
      setContentView(this.createContentView(inflater));
      
      ((ImageView)findViewById(ViewIds.popupIcon)).setImageResource(DrawableIds.popupIcon);
      
      ((Button)findViewById(ViewIds.replyButton)).setOnClickListener(replyClickListener);

      ((Button)findViewById(ViewIds.dismissButton)).setOnClickListener(dismissClickListener);
      
      ((Button)findViewById(ViewIds.editButton)).setOnClickListener(editClickListener);
      
      messageView = (TextView)findViewById(ViewIds.messageText);
      messageView.setOnClickListener(threadClickListener);
      
      // On older platforms limit the message to 4 scrollable lines
      if (Build.VERSION.SDK_INT < 8) {
         messageView.setMaxLines(4);
         messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
      }
      
      scrollView = (ScrollView)findViewById(ViewIds.messageScroll);
      replyLayout = (ViewGroup)findViewById(ViewIds.replyLayout);
      EtpLog.info("View Height", Integer.toString(replyLayout.getHeight()));
      
      replyInput = (EditText)findViewById(ViewIds.replyInput);
      replyInput.setOnEditorActionListener(this);
      replyInput.addTextChangedListener(textWatcher);
      charCountView = (TextView)findViewById(ViewIds.charCount);
      
      sendButton = (Button)findViewById(ViewIds.sendButton);
      sendButton.setOnClickListener(sendClickListener);
      
      ((Button)findViewById(ViewIds.cancelButton)).setOnClickListener(cancelClickListener);
      
      placeholderView = (View)findViewById(ViewIds.placeholder);
            
      // All views must be looked up before binding, because bindIntent writes into them.
      bindIntent(getIntent().getExtras());
      
      // Created on the main thread, so runnables posted by the listeners and the send thread run
      // on the UI thread.
      handler = new Handler();
      
      PopupWakeLockManager.acquire(getApplicationContext());
      
      // Finishes the popup when the dismiss broadcast arrives. It is unregistered in finish(),
      // or in onDestroy() when the activity is destroyed without finishing.
      dismissReceiver = new DismissReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.ixrotix.app.sms.smspopup.dismissPopup");
      registerReceiver(dismissReceiver, filter);  
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (dismissReceiver != null) {
         unregisterReceiver(dismissReceiver);
         dismissReceiver = null;
         PopupWakeLockManager.release();
      }
   }
   
   /**
    * Handles changing the soft keyboard layout so that we can resize the popup when
    * the user is replying to a message.
    */
   final void applyKeyboardLayout() {
      // Reserves lastLayoutHeight at the bottom of the message scroll view and pulls the reply
      // area up by the same amount so it overlaps that space. For example, 106 gives a bottom
      // margin of 106 and a top margin of -106.
      ViewGroup.LayoutParams scrollViewLp = scrollView.getLayoutParams();
      LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(scrollViewLp);
      scrollViewParams.setMargins(0, 0, 0, lastLayoutHeight);
      scrollView.setLayoutParams(scrollViewParams);
      ViewGroup.LayoutParams replyLayoutLp = replyLayout.getLayoutParams();
      LinearLayout.LayoutParams replyLayoutParams = new LinearLayout.LayoutParams(replyLayoutLp);
      replyLayoutParams.setMargins(0, -lastLayoutHeight, 0, 0);
      replyLayout.setLayoutParams(replyLayoutParams);
   }
   
   /**
    * Handles resetting the soft keyboard layout back to the defaults.
    */
   final void resetLayout() {
      ViewGroup.LayoutParams scrollViewLp = scrollView.getLayoutParams();
      LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(scrollViewLp);
      scrollViewParams.setMargins(0, 0, 0, 0);
      scrollView.setLayoutParams(scrollViewParams);
      ViewGroup.LayoutParams replyLayoutLp = replyLayout.getLayoutParams();
      LinearLayout.LayoutParams replyLayoutParams = new LinearLayout.LayoutParams(replyLayoutLp);
      replyLayoutParams.setMargins(0, 0, 0, 0);
      replyLayout.setLayoutParams(replyLayoutParams);
   }
   
   /**
    * Handles sending the message in a background thread.
    */
   final void sendReply() {
      // This holds the reply text. SendMessageThread receives it as its number field, and the send
      // runs off the UI thread.
      String number = replyInput.getText().toString();
      SendMessageThread sendThread = new SendMessageThread(this, number);
      sendThread.start();
   }
   
   /**
    * Marks the current message as read.
    */
   final void markAsRead() {
      // Repeated calls for the same bound message do nothing.
      if(!markedRead) {
         ContentValues values = new ContentValues();
         values.put("read", 1);
      
         ContentResolver cr = getContentResolver();
         
         if(uri != null) {
            SafeResolver.update(this, cr, uri, values, null, null);
         } else {
            // With no message uri, the first row the inbox returns for the thread is marked.
            // Column 0 of the full projection is read as its id.
            String[] selectionArgs = new String[] { threadId.toString() };
            Cursor c = SafeResolver.query(this, cr, SmsInboxContract.SMS_INBOX_URI, null, 
                  "thread_id = ?", selectionArgs, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                       long smsId = c.getLong(0);
                       Uri tempUri = ContentUris.withAppendedId(SmsInboxContract.SMS_INBOX_URI, smsId);
                       SafeResolver.update(this, cr, tempUri, values, null, null);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if the update throws.
                    c.close();
                }
            }
         }
         
         MessagingNotification.updateNotifications(this, false, false);
         markedRead = true;
      }
   }
   
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      EtpLog.info(TAG, "onNewIntent()");
      // A reply in progress (editing with non-empty text) keeps the current message bound;
      // otherwise the new message replaces it.
      if (!canSend()) {
         hideKeyboard();
         bindIntent(intent.getExtras());
      }
      // The wake lock is re-acquired for every new intent, whether or not it was bound.
      PopupWakeLockManager.acquire(getApplicationContext());
   }
   
   /**
    * Displays the message in the popup.
    */
   private void bindIntent(Bundle bundle) {
      TextView contactText = (TextView)findViewById(ViewIds.contactText);
      // Values missing from the bundle come back as null strings or 0 longs.
      phone = bundle.getString("phone");
      MessengerStarter messengerStarter = MessengerStarter.find(phone, true);
      if (messengerStarter != null) {
         contactName = messengerStarter.getDisplayName();
      } else {
         contactName = phone;
      }
      if (contactText.getTag() == null) {
         contactText.setTag(contactText.getText().toString());
      }
      String text = (String) contactText.getTag();
      // The name is appended to the text the contact view held before the first bind.
      contactText.setText(text + contactName);
      
      TextView dateText = (TextView)findViewById(ViewIds.dateText);
      timestamp = bundle.getLong("timestamp");
      formattedDate = DateUtils.formatDateTime(this, timestamp, DateUtils.FORMAT_SHOW_TIME);
      dateText.setText(formattedDate);
      
      messageBody = bundle.getString("msgBody");
      messageView.setText(messageBody);
      markedRead = false;
      String uriString = bundle.getString("uri");
      if (uriString != null) {
         uri = Uri.parse(uriString);
      } else {
         uri = null;
      }
      
      // Every bind returns the reply area to its collapsed state.
      replyInput.setText("");
      replyLayout.setVisibility(View.GONE);
      placeholderView.setVisibility(View.VISIBLE);
      editing = false;
      clearCharCount();
      
      threadId = bundle.getLong("threadId");
      
      
      // Any stored value other than exactly "true" hides the message body.
      String showPreview = SettingsStore.getString(this, "com.ixrotix.app.etpsettings.messenger.etp_popup_show_preview", "true");
      if(!showPreview.equals("true")) {
         messageView.setVisibility(View.GONE);
      } else {
         messageView.setVisibility(View.VISIBLE);
      }
   }
   
   @Override
   public void onPause() {
      super.onPause();
      // Keeps the soft keyboard from lingering after the popup loses focus.
      hideKeyboard();
      EtpLog.info(TAG, "onPause()");
   }
   
   @Override
   public void finish() {
      super.finish();
      EtpLog.info(TAG, "finish()");
      // Releases the power locks on every finish path.
      hideKeyboard();
      PopupPowerHelper.release();
      PopupWakeLockManager.release();
      // The null check makes a second finish() harmless. Unregistering the same receiver twice
      // throws IllegalArgumentException, and both a click and the dismiss broadcast can finish the
      // popup.
      if (dismissReceiver != null) {
         unregisterReceiver(dismissReceiver);
         dismissReceiver = null;
      }
   }

   /**
    * Enables or disables the send button based on whether or not there are any
    * characters in the reply input field.
    */
   final void updateSendButton() {
      boolean enabled = canSend();
      sendButton.setEnabled(enabled);
      // Focusability follows the enabled state, so a disabled send button cannot take focus.
      sendButton.setFocusable(enabled);
   }
   
   /**
    * Determine if a reply can be sent or not.
    * @return true if a reply can be sent, false if not.
    */
   private boolean canSend() {
      // Requires both edit mode and at least one character.
      return editing && replyInput.length() > 0;
   }
   
   /**
    * Clears the character count information.
    */
   private void clearCharCount() {
      charCountView.setText("");
      charCountView.setVisibility(View.GONE);
   }
   
   /**
    * Hides the soft keyboard.
    */
   final void hideKeyboard() {
      InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
   }
   
   /**
    * Handles updating the short message character count information.
    */
   final void updateCharCount(CharSequence s, int start, int before, int count) {
      // Example with 7-bit text, where one part holds 160 characters: 150 characters gives 1
      // message with 10 remaining, so "10 / 1" is shown. 100 characters gives 60 remaining, so the
      // count is hidden.
      if(s.length() < CHARACTER_THRESHOLD) {
         charCountView.setVisibility(View.GONE);
      } else {
         // SmsMessage.calculateLength returns the message count at index 0 and the code units left
         // in the current part at index 2.
         int[] lengths = SmsMessage.calculateLength(s, false);
         int messages = lengths[0];
         int remaining = lengths[2];
         boolean showView = !(messages <= 1 && remaining > 10);
         if(showView) {
            charCountView.setText(remaining + " / " + messages);
            charCountView.setVisibility(View.VISIBLE);
         } else {
            charCountView.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Process only key-down events; don't process a key-up.
      if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
           // If shift key is down, then we want to insert the '\n' char in the TextView;
           // otherwise, the default action is to send the message.
           if (!event.isShiftPressed()) {
               // Enter without shift is consumed even when nothing can be sent, so no newline is
               // inserted.
               if (canSend()) {
                  sendReply();
                  finish();
               }
               return true;
           }
           // Returning false lets shift+Enter insert a newline.
           return false;
       }

       return false;
   }
}
