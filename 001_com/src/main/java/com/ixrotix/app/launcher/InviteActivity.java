/*
 * A screen for sending an invitation to e-mail addresses, entered by hand or picked from contacts.
 * While the field is empty only the contacts button is shown; once it holds text only the send
 * button is shown. A contact pick fills the field with the chosen addresses joined by commas. Send
 * checks the text against a simple pattern, shows a progress dialog and runs an InviteTask on a
 * single background thread, with results coming back through InviteHandler.
 */
package com.ixrotix.app.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixrotix.service.config.LauncherSettings;
import com.ixrotix.widget.ButtonTouchListener;

import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class InviteActivity extends Activity implements TextWatcher, View.OnClickListener {

    /**
     * Static and single-threaded, so invitations from every instance of this activity run one at a
     * time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private EditText emailField;
    private ImageButton contactsButton;
    private Button sendButton;
    ProgressDialog progressDialog;
    private int requestCode = 1;
    /**
     * Starts true to match the initial layout, where send is hidden and contacts is shown, so the
     * first keystroke triggers a state change.
     */
    private boolean wasEmpty = true;

    LauncherSettings invitationService;
    Handler handler = new InviteHandler(this);

    /**
     * Holds the field's text as it was when send was pressed.
     */
    String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EtpLog.info("InviteActivity", "invite activity created");
        setContentView(LayoutIds.inviteActivity);
        // send button
        sendButton = (Button)findViewById(ViewIds.inviteSendButton);
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        // copy contacts button
        contactsButton = (ImageButton) findViewById(ViewIds.inviteContactsButton);
        contactsButton.setVisibility(View.VISIBLE);
        contactsButton.setOnTouchListener(new ButtonTouchListener(this, contactsButton));
        contactsButton.setOnClickListener(new InviteContactsClickListener(this));

        // email field
        emailField = (EditText)findViewById(ViewIds.inviteEmailField);
        emailField.setBackgroundResource(DrawableIds.inviteFieldEmpty);

        // start watching this field
        emailField.addTextChangedListener(this);

        // put cursor in field and show keyboard
        emailField.requestFocus();
    }

    /**
     * The request code is always 1, and onActivityResult does not check it.
     */
    final void launchContactPicker() {
        Intent intent = new Intent("ixrotix.intent.action.PICK_INVITE_MULTIPLE");
        intent.setType("vnd.ixrotix.cursor.dir/email_v2");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == sendButton.getId()) {
            email = emailField.getText().toString();
            // An empty field only shows a toast; no task is started.
            if (email == null || email.equals("")){
                Toast.makeText(InviteActivity.this, getString(StringIds.inviteEmailMissing), Toast.LENGTH_SHORT).show();
                return;
            }

            // validation for the e-mail
            if (!Pattern.compile(".+@.+\\.[a-z]+").matcher(email).matches()) {
                Toast.makeText(InviteActivity.this, getString(StringIds.inviteEmailInvalid), Toast.LENGTH_SHORT).show();
            } else {
                // send the invitation
                String message = getString(StringIds.inviteSendingMessage, email);
                EtpLog.info("InviteActivity", "sending invitation to " + email);
                progressDialog = new ProgressDialog(InviteActivity.this);
                progressDialog.setTitle(getString(StringIds.inviteSendingTitle));
                progressDialog.setMessage(message);
                progressDialog.show();
                // The task receives the activity itself, so it runs on the shared background
                // thread while the dialog is showing.
                executor.execute(new InviteTask(InviteActivity.this));

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the presence of data matters here; the result code and the request code are not
        // examined.
        if(data!=null){
            ArrayList<String> items = data
                    .getStringArrayListExtra("ixrotix.intent.extra_EMAILS");
            if (items == null) {
                return;
            }
            String emails = "";
            int count;

            // get all the emails from the list
            if (items.size() > 0) {
                emails = items.get(0);
                count = items.size();

                for (int i = 1; i < count; i++) {
                    emails = emails + "," + items.get(i);
                }
            }
            emailField.setText(emails);
            // set caret to end of text
            emailField.setSelection(emailField.getText().length());

        }
    }

    /**
     * update the state change in the text field
     *
     * @param empty whether the field is empty
     */
    private void updateFieldState(boolean empty) {
        // The empty and non-empty states swap which of the two buttons is visible, and change the
        // field's border drawable.
        emailField.setBackgroundResource(empty ? DrawableIds.inviteFieldEmpty
                : DrawableIds.inviteFieldFilled);
        sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        contactsButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    // When the text is no longer empty, enable the drawable for the
    // border
    @Override
    public void afterTextChanged(Editable s) {
        // only update the field for any state changes
        boolean empty = s.length() == 0;

        // The views are updated only on a switch between empty and non-empty, not on every
        // keystroke.
        if (empty != wasEmpty) {
            wasEmpty = empty;
            updateFieldState(empty);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
