package com.ixrotix.app.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.SnippetBuilder;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.mail.MailAddress;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;

import ixrotix.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Writes a message: new, reply, reply all, forward, or a draft opened again. The draft is saved
 * (SaveDraftTask) when the screen pauses, on "save", and before sending; sending hands the
 * saved draft to the controller, which moves it to the outbox and sends it. Attachments of a
 * forwarded message are downloaded first unless the account forwards by SmartForward.
 */
public class MessageCompose extends FragmentActivity implements View.OnClickListener {
    static final String ACTION_REPLY = "com.ixrotix.app.email.intent.action.REPLY";
    static final String ACTION_REPLY_ALL = "com.ixrotix.app.email.intent.action.REPLY_ALL";
    static final String ACTION_FORWARD = "com.ixrotix.app.email.intent.action.FORWARD";
    static final String ACTION_EDIT_DRAFT = "com.ixrotix.app.email.intent.action.EDIT_DRAFT";
    static final String EXTRA_ACCOUNT_ID = "com.ixrotix.app.email.activity._ACCOUNT_ID";
    static final String EXTRA_MESSAGE_ID = "com.ixrotix.app.email.activity.MessageCompose.messageId";
    static final String EXTRA_SEARCH_RESULT = "com.ixrotix.app.email.activity.MessageCompose.searchResult";
    static final String EXTRA_TO = "com.ixrotix.app.email.activity.MessageCompose.to";
    /** Draft flags: what the draft answers (see LoadMessageTask). */
    static final int FLAG_REPLY = 1;
    static final int FLAG_FORWARD = 2;
    static final int FLAG_REPLY_ALL = 0x200;
    static final int DIALOG_DISCARD = 1;

    static final Object saveLock = new Object();
    static boolean saveInProgress;

    String action;
    long accountId = -1;
    EmailContent.Account account;
    Message2 draft = new Message2();
    Message2 sourceMessage;
    boolean isSearchResult;
    int navigationIndex;
    long downloadingAttachmentId = -1;
    boolean attachmentLoadPending;
    boolean shouldSaveDraft;
    boolean isVisible;
    boolean isStopped;
    final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    final ArrayList<Attachment> sourceAttachments = new ArrayList<Attachment>();
    EmailInitializer controller;
    AttachmentProgressListener attachmentListener;
    AsyncTask downloadTask;
    LoadMessageTask loadTask;
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7: // an attachment arrived: record it and fetch the next one
                    long attachmentId = msg.getData().getLong("attachment_id");
                    Attachment loaded = Attachment.load(MessageCompose.this, attachmentId);
                    for (Attachment a : attachments) {
                        if (a.id == attachmentId && loaded != null) {
                            a.contentUri = loaded.contentUri;
                        }
                    }
                    updateAttachmentViews();
                    if (sourceMessage != null) {
                        downloadTask = new DownloadAttachmentTask(MessageCompose.this).execute(sourceMessage.id,
                                sourceMessage.mailboxKey, accountId);
                    }
                    break;
                case 8: // download failed
                    downloadingAttachmentId = -1;
                    updateAttachmentViews();
                    break;
                case 9: // the download in progress changed
                    updateAttachmentViews();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    AddressTextView toView;
    AddressTextView ccView;
    AddressTextView bccView;
    EditText subjectView;
    EditText bodyView;
    TextView quotedTextView;
    LinearLayout attachmentsView;
    Button sendButton;
    Button saveButton;
    Button discardButton;

    // ---- starting

    private static Intent intent(Context context, String action, long messageId, boolean searchResult) {
        Intent i = new Intent(context, MessageCompose.class);
        i.setAction(action);
        i.putExtra(EXTRA_MESSAGE_ID, messageId);
        i.putExtra(EXTRA_SEARCH_RESULT, searchResult);
        return i;
    }

    /** A new message from the account. */
    public static void start(Context context, long accountId) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(i);
    }

    public static void a(android.app.Activity activity, long accountId) {
        start(activity, accountId);
    }

    /** A new message from the account of the mailbox. */
    public static void startCompose(android.app.Activity activity, long mailboxId) {
        Mailbox mailbox = Mailbox.getMailboxById(activity, mailboxId);
        start(activity, mailbox == null ? EmailContent.Account.getDefaultAccountId(activity) : mailbox.accountKey);
    }

    /** Opens a draft again. */
    public static void b(android.app.Activity activity, long draftId) {
        activity.startActivity(intent(activity, ACTION_EDIT_DRAFT, draftId, false));
    }

    public static void startReply(android.app.Activity activity, long messageId, boolean replyAll, boolean searchResult) {
        activity.startActivity(intent(activity, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY, messageId, searchResult));
    }

    public static void a(android.app.Activity activity, long messageId, boolean replyAll, boolean searchResult) {
        startReply(activity, messageId, replyAll, searchResult);
    }

    public static void startForward(android.app.Activity activity, long messageId, boolean searchResult) {
        activity.startActivity(intent(activity, ACTION_FORWARD, messageId, searchResult));
    }

    public static void a(android.app.Activity activity, long messageId, boolean searchResult) {
        startForward(activity, messageId, searchResult);
    }

    /** A mailto: link starts a new message to its address. */
    static boolean handleMailtoUrl(MessageCompose activity, String url, long accountId) {
        Intent i = new Intent(activity, MessageCompose.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_TO, Uri.decode(url.substring("mailto:".length()).split("\\?")[0]));
        activity.startActivity(i);
        return true;
    }

    /** The message could not be sent; it stays in the outbox. */
    public static void reportFailure(android.app.Activity activity, long messageId) {
        if (activity != null) {
            Toast.makeText(activity, StringIds.message_send_failed, Toast.LENGTH_LONG).show();
        }
    }

    // ---- the screen

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = EmailInitializer.getInstance(this);
        attachmentListener = new AttachmentProgressListener(this);
        buildViews();
        Intent intent = getIntent();
        action = intent.getAction();
        isSearchResult = intent.getBooleanExtra(EXTRA_SEARCH_RESULT, false);
        long messageId = intent.getLongExtra(EXTRA_MESSAGE_ID, -1);
        if (messageId != -1 && action != null) {
            loadTask = new LoadMessageTask(this, messageId);
            loadTask.execute(messageId);
        } else {
            accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
            if (accountId == -1) {
                accountId = EmailContent.Account.getDefaultAccountId(this);
            }
            setAccount(EmailContent.Account.restoreAccountWithId(this, accountId));
            if (account == null) {
                finish();
                return;
            }
            toView.setText(intent.getStringExtra(EXTRA_TO));
            if (account.mSignature != null) {
                bodyView.setText("\n\n" + account.mSignature);
            }
            fillFromSendIntent(intent);
        }
    }

    /** What other screens hand on: a mailto: URI (SENDTO), or the SEND extras To, Cc, Subject and Text. */
    private void fillFromSendIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null && MailTo.isMailTo(data.toString())) {
            MailTo mailTo = MailTo.parse(data.toString());
            toView.setText(mailTo.getTo());
            ccView.setText(mailTo.getCc());
            subjectView.setText(mailTo.getSubject());
            if (mailTo.getBody() != null) {
                bodyView.setText(mailTo.getBody() + bodyView.getText());
            }
        }
        String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (to != null) {
            toView.setText(TextUtils.join(", ", to));
        }
        Object cc = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_CC);
        if (cc != null) {
            ccView.setText(cc instanceof String[] ? TextUtils.join(", ", (String[]) cc) : cc.toString());
        }
        if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
            subjectView.setText(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            bodyView.setText(text + bodyView.getText().toString());
        }
    }

    private void buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toView = address(root, StringIds.to_label);
        ccView = address(root, StringIds.cc_label);
        bccView = address(root, StringIds.bcc_label);
        subjectView = new EditText(this);
        subjectView.setHint(StringIds.subject_hint);
        root.addView(subjectView);
        bodyView = new EditText(this);
        bodyView.setHint(StringIds.body_hint);
        root.addView(bodyView);
        quotedTextView = new TextView(this);
        root.addView(quotedTextView);
        attachmentsView = new LinearLayout(this);
        attachmentsView.setOrientation(LinearLayout.VERTICAL);
        root.addView(attachmentsView);
        LinearLayout buttons = new LinearLayout(this);
        sendButton = button(buttons, StringIds.send_action);
        saveButton = button(buttons, StringIds.save_draft_action);
        discardButton = button(buttons, StringIds.discard_action);
        root.addView(buttons);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private AddressTextView address(LinearLayout parent, int hint) {
        AddressTextView view = new AddressTextView(this);
        view.setHint(hint);
        parent.addView(view);
        return view;
    }

    private Button button(LinearLayout parent, int text) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(this);
        parent.addView(b);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        isStopped = false;
        controller.addListener(attachmentListener);
        if (attachmentLoadPending) {
            attachmentLoadPending = false;
            updateAttachmentViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        controller.removeListener(attachmentListener);
        if (shouldSaveDraft && account != null) {
            saveOrSend(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ixrotix.app.email.ActivityUtils.cancelTask(loadTask);
        com.ixrotix.app.email.ActivityUtils.cancelTask(downloadTask);
    }

    @Override
    public void onClick(View v) {
        if (account == null && v != discardButton) {
            return; // the message to answer or edit is still loading
        }
        if (v == sendButton) {
            if (TextUtils.isEmpty(toView.getText()) && TextUtils.isEmpty(ccView.getText()) && TextUtils.isEmpty(bccView.getText())) {
                toView.setError(getString(StringIds.message_no_recipients));
                return;
            }
            saveOrSend(true);
            shouldSaveDraft = false;
            finish();
        } else if (v == saveButton) {
            saveOrSend(false);
            shouldSaveDraft = false;
        } else if (v == discardButton) {
            showDialog(DIALOG_DISCARD);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_DISCARD) {
            return new AlertDialog.Builder(this).setMessage(StringIds.discard_confirm)
                    .setPositiveButton(StringIds.dialog_positive_label, new DiscardDraftConfirmListener(this))
                    .setNegativeButton(StringIds.dialog_negative_label, new DismissDialogListener(this)).create();
        }
        return super.onCreateDialog(id);
    }

    /** Copies the fields into the draft and saves it; with send, the controller then sends it. */
    void saveOrSend(boolean send) {
        synchronized (draft) {
            draft.accountKey = accountId;
            draft.fromList = MailAddress.pack(new MailAddress[]{new MailAddress(account.mEmailAddress, account.mSenderName)});
            draft.displayName = account.mSenderName;
            draft.toList = MailAddress.pack(MailAddress.parse(toView.getText().toString()));
            draft.ccList = MailAddress.pack(MailAddress.parse(ccView.getText().toString()));
            draft.bccList = MailAddress.pack(MailAddress.parse(bccView.getText().toString()));
            draft.subject = subjectView.getText().toString();
            draft.textContent = bodyView.getText().toString();
            draft.snippet = SnippetBuilder.fromPlainText(draft.textContent);
            draft.timeStamp = System.currentTimeMillis();
            draft.flagRead = true;
            draft.flagLoaded = 1;
            draft.flagAttachment = !attachments.isEmpty();
            if (sourceMessage != null) {
                draft.sourceMessageKey = sourceMessage.id;
                draft.draftId = sourceMessage.id;
                draft.textReply = sourceMessage.textContent;
                draft.htmlReply = sourceMessage.htmlContent;
                draft.introText = quotedTextView.getText().toString();
            }
        }
        synchronized (saveLock) {
            saveInProgress = true;
        }
        new SaveDraftTask(this, send).execute();
    }

    void setAccount(EmailContent.Account account) {
        this.account = account;
        if (account != null) {
            accountId = account.id;
        }
    }

    /** Fills the fields from the loaded draft, or answers/forwards the loaded message. */
    void populateFields(Message2 message, EmailContent.Account account) {
        if (ACTION_EDIT_DRAFT.equals(action)) {
            toView.setText(addresses(message.toList));
            ccView.setText(addresses(message.ccList));
            bccView.setText(addresses(message.bccList));
            subjectView.setText(message.subject);
            bodyView.setText(message.textContent);
            quotedTextView.setText(message.introText);
            return;
        }
        String subject = message.subject == null ? "" : message.subject;
        String own = account == null ? null : account.mEmailAddress;
        if (ACTION_FORWARD.equals(action)) {
            draft.flags |= FLAG_FORWARD;
            subjectView.setText(subject.toLowerCase().startsWith("fwd:") ? subject : "Fwd: " + subject);
        } else {
            draft.flags |= ACTION_REPLY_ALL.equals(action) ? FLAG_REPLY_ALL : FLAG_REPLY;
            subjectView.setText(subject.toLowerCase().startsWith("re:") ? subject : "Re: " + subject);
            String replyTo = message.replyToList != null ? message.replyToList : message.fromList;
            toView.setText(addresses(replyTo));
            if (ACTION_REPLY_ALL.equals(action)) {
                ArrayList<MailAddress> others = new ArrayList<MailAddress>();
                for (MailAddress a : MailAddress.parse(join(message.toList, message.ccList))) {
                    if (own == null || !own.equalsIgnoreCase(a.getAddress())) {
                        others.add(a);
                    }
                }
                ccView.setText(addresses(MailAddress.pack(others.toArray(new MailAddress[others.size()]))));
            }
        }
        quotedTextView.setText(getString(StringIds.quoted_intro_fmt, MailAddress.toFriendlyList(MailAddress.parse(message.fromList)), subject));
        if (account != null && account.mSignature != null) {
            bodyView.setText("\n\n" + account.mSignature);
        }
    }

    private static String join(String a, String b) {
        return a == null ? b : b == null ? a : a + ", " + b;
    }

    private static String addresses(String packed) {
        return packed == null ? "" : packed;
    }

    /** Adds the attachments of src that dst lacks; returns whether any was added. */
    boolean mergeAttachments(ArrayList<Attachment> dst, ArrayList<Attachment> src, boolean forward) {
        boolean added = false;
        for (Attachment s : src) {
            boolean found = false;
            for (Attachment d : dst) {
                found |= d.id == s.id || (d.fileName != null && d.fileName.equals(s.fileName) && d.size == s.size);
            }
            if (!found) {
                Attachment copy = s;
                if (forward) {
                    copy = new Attachment();
                    copy.fileName = s.fileName;
                    copy.mimeType = s.mimeType;
                    copy.size = s.size;
                    copy.contentUri = s.contentUri;
                    copy.location = s.location;
                    copy.flags = s.flags;
                    copy.contentBytes = s.contentBytes;
                    copy.content = s.content;
                }
                dst.add(copy);
                added = true;
            }
        }
        return added;
    }

    void addAttachment(Attachment attachment) {
        attachments.add(attachment);
        updateAttachmentViews();
    }

    void updateAttachmentViews() {
        attachmentsView.removeAllViews();
        for (Attachment a : attachments) {
            TextView row = new TextView(this);
            boolean loading = a.id == downloadingAttachmentId && a.id != -1;
            row.setText(a.fileName + (loading ? " \u2026" : ""));
            attachmentsView.addView(row);
        }
    }

    /** Loads the attachments of a message (or a server search result) and hands them on. */
    void loadAttachments(long messageId, EmailContent.Account account, boolean searchResult, AttachmentsCallback callback) {
        Attachment[] found = Attachment.loadForMessage(this, messageId);
        ArrayList<Attachment> matching = new ArrayList<Attachment>();
        for (Attachment a : found) {
            if (a.fromServer == searchResult) {
                matching.add(a);
            }
        }
        callback.onAttachments(matching.toArray(new Attachment[matching.size()]));
    }

    /** The message row values of a saved draft. */
    ContentValues getUpdateContentValues(Message2 message) {
        return message.toContentValues();
    }

    /** The conversation row follows the draft's subject, sender and time. */
    ContentValues getConversationValues(Message2 message) {
        ContentValues values = new ContentValues();
        values.put("subject", message.subject);
        values.put("snippet", message.snippet);
        values.put("fromList", message.fromList);
        values.put("displayName", message.displayName);
        values.put("timestamp", message.timeStamp);
        return values;
    }

    // The name the helper classes call.
    static void setShouldSaveDraft(MessageCompose a, boolean save) {
        a.shouldSaveDraft = save;
    }
}
