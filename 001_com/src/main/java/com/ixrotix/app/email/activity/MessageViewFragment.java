/*
 * Shows one email message inside a fragment hosted by MessageListActivity. The message is either a
 * locally stored message or a server search result. onCreateView calls initMessageData, which
 * starts the first load through onMessageChanged or onSearchMessageChanged. Those cancel running
 * tasks and start a load task whose callback, onMessageLoaded or onSearchResultLoaded, binds the
 * header, the recipient details and the body in a web view created on demand. Attachment rows come
 * from addAttachmentView; open and upload requests record their intent in fields such as
 * downloadingAttachmentId and openAfterDownload, which onAttachmentLoaded reads back.
 * messageObserver is added to the registry in onResume and removed in onPause and onDestroyView.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.ColorIds;
import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.MenuIds;
import com.ixrotix.app.email.PluralsRes;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.ViewIds;
import com.ixrotix.app.email.mail.CalendarProperties;
import com.ixrotix.app.email.mail.MailAddress;
import com.ixrotix.app.email.mail.util.HtmlText;
import com.ixrotix.app.email.mail.util.MimeTypes;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.AttachmentProvider;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;
import com.ixrotix.app.exchange.policy.AttachmentEncryption;
import com.ixrotix.app.exchange.policy.EncryptionCheck;
import com.ixrotix.widget.QuickContactBadge;

import ixrotix.AppPackages;
import ixrotix.app.FileViewer;
import ixrotix.app.FileViewerHandler;
import ixrotix.app.ViewableFile;
import ixrotix.io.StreamUtils;
import ixrotix.data.ContactUtils;
import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.ThemeResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Formatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows a single message.
 */
public class MessageViewFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, MessageViewController, MenuRefreshListener, MessageSelectionCallback {

    /**
     * Static, so one receiver is shared by every instance of this fragment. openAttachment creates
     * it for the first event attachment, and onDestroy unregisters it and sets it back to null.
     */
    static BroadcastReceiver eventRespondReceiver;
    private static final String filesPackageName = AppPackages.FILES;

    /**
     * Id of the local message being shown. A value of -1 means none: onMessageChanged then does
     * nothing and onSaveInstanceState stores nothing.
     */
    long messageId;
    long accountId;
    private long mailboxId;
    /**
     * Id of the search-result row shown in server search mode. repositionSearchCursor matches it
     * against column 0 of searchCursor.
     */
    long searchMessageId;
    /**
     * Together with openAfterDownload, downloadingAttachmentName and downloadingAttachmentId, this
     * records what onAttachmentLoaded does once the requested attachment arrives: upload it, save
     * it to external storage, or open it in a viewer.
     */
    private boolean saveToStorage;
    private String downloadingAttachmentName;
    /**
     * onAttachmentLoaded acts only on a load result with this id and ignores results for any other
     * attachment.
     */
    private long downloadingAttachmentId;
    private Date sentDate;
    protected Context context;
    EmailInitializer messageRegistry;
    private MessageObserver messageObserver;
    Cursor messageCursor;
    Cursor searchCursor;
    private String showPicturePolicy;
    private boolean replyDisabled;
    private boolean isOutboxAccount;
    /**
     * Attachment chosen in pickFolderForUpload, kept until the folder picker returns to
     * onActivityResult. uploadAttachmentToFolder reads it directly, so it must be set before that
     * call.
     */
    private AttachmentInfo pendingAttachment;
    /**
     * When true, onAttachmentLoaded hands the loaded file to the files uploader for uploadFolderId
     * instead of saving or viewing it.
     */
    private boolean openAfterDownload;
    private long uploadFolderId;

    /**
     * True while the current body was rendered with image sources emptied and network loads
     * blocked; loadImages clears it.
     */
    boolean imagesBlocked;
    /**
     * Set once the user loads images. It is saved in onSaveInstanceState, so a recreated view
     * keeps showing images, and it stops loadBody from blocking them again.
     */
    private boolean pictureShown;
    private int attachmentCount;

    /**
     * Finds an img tag opening in any letter case. It only decides whether an HTML body has images
     * at all.
     */
    private static final Pattern imgTagPattern = Pattern.compile("<(?i)img\\s+");
    /**
     * Matches a leading http or https scheme in any case, so loadBody can lower-case the scheme
     * and keep the rest of the address as written.
     */
    private static final Pattern httpPattern = Pattern.compile("(?i)^(http|https)://");
    private static final String[] messageProjection = new String[] {
        "_id", "messageKey", "htmlContent", "textContent"
    };
    private static final String[] presenceProjection = new String[] { "contact_presence" };

    /**
     * Requested thumbnail size, passed to AttachmentProvider.getThumbnailUri for every attachment
     * row.
     */
    private static int thumbWidth = 62;
    private static int thumbHeight = 62;
    /**
     * Indexed by the text_zoom setting. The default index "2" selects 1.0, and getTextZoom
     * multiplies the chosen factor by the display density.
     */
    private static final float[] textZoomScales = new float[] { 0.8f, 0.9f, 1.0f, 1.2f, 1.5f };

    private TextView subjectView;
    private TextView fromView;
    private TextView fromEmailView;
    private TextView dateView;
    private TextView recipientsView;
    private Button addToCalendarButton;
    private ImageView replyAllButton;
    private ImageView forwardButton;
    private ImageView replyButton;
    private ImageView contactPhoto;
    QuickContactBadge contactBadge;
    private ImageView starView;
    private TextView flagOneView;
    private TextView flagTwoView;
    private TextView flagThreeView;
    /**
     * Last meeting response sent. It starts at -1, so the first accept, tentative or decline
     * always sends a response.
     */
    private int currentFlagState = -1;
    private boolean unusedFlag = false;
    private LinearLayout actionBar;
    private View headerView;
    private View showDetailsButton;
    private View detailsView;
    private View imagesNoticeView;
    private View loadImagesButton;
    private View meetingInfoView;

    private int colorRead;
    private int colorUnread;

    RelativeLayout headerLayout;
    EmailWebView webView;
    private FrameLayout webContainer;
    private LinearLayout attachmentsContainer;
    LinearLayout attachmentsList;

    private static final String EXTRA_SHOW_PICTURE = "showPicture";
    /**
     * Id of a message whose full body was requested from the registry because only a cached copy
     * could be shown. It is -1 when no such request is pending.
     */
    long loadingMessageId;
    Message2 message;
    private EmailAddrViewContainer toContainer, ccContainer;
    String loadedHtml;
    String htmlContent;
    boolean readOnHold = false;
    private Drawable starOnDrawable;
    private Drawable starOffDrawable;
    private boolean is24Hour;
    private TextView recipientsText;

    SearchResult searchResult;
    private String searchKey;
    private ProgressDialog progressDialog;
    private ContactInfoTask contactInfoTask;

    MessageLoadTask messageLoadTask;
    private MessageDetailsTask messageDetailsTask;
    private SenderTask senderTask;
    MessageMailboxLoadTask mailboxLoadTask;
    private AddressLookupTask addressLookupTask;
    SearchLoadTask searchLoadTask;
    SearchKeyTask searchKeyTask;
    /**
     * Created in onActivityCreated and shared with the local cursor observer and the file-save
     * task. updateThumbnail passes finished bitmaps to it together with the row index.
     */
    ThumbnailUpdater thumbnailUpdater;
    ContentObserver cursorObserver;

    /**
     * When false, releaseCursor closes messageCursor without unregistering cursorObserver from it.
     */
    boolean observerRegistered = true;
    boolean isServerSearch = false;

    boolean fullViewMode = true;
    private boolean detailsLoaded;
    /**
     * Whether the details panel is open. showMessageDetails fills the panel only while this is
     * true.
     */
    private boolean addressesExpanded;

    private Boolean searchResultFlag;

    /**
     * Receives FileViewer callbacks both for event bytes opened in openAttachment and for loaded
     * attachments opened in onAttachmentLoaded.
     */
    private FileViewerHandler attachmentListener = new AttachmentViewerCallback(this);

    public static MessageViewFragment newInstance() {
        return new MessageViewFragment();
    }

    /**
     * Stores the application context used by every later registry, settings and content resolver
     * call. The registry and the observer are created here so that onResume can register the
     * observer.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();

        messageRegistry = EmailInitializer.getInstance(context);
        messageObserver = new MessageObserver(this);
    }

    /**
     * Server search mode inflates a separate layout. Any web view left from an earlier view
     * hierarchy is destroyed, so the next createWebView builds a fresh one inside the new
     * webview_container. initMessageData runs last because it writes into the views found here and
     * may start loading the message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isServerSearch = getArguments().getBoolean("com.ixrotix.app.email.MessageView_server_search", false) == true;
        View v;
        if (isServerSearch)
            v = inflater.inflate(LayoutIds.message_view_search, container, false);
        else
            v = inflater.inflate(LayoutIds.message_view, container, false);

        destroyWebView();

        subjectView = (TextView)ViewFinder.findView(v, ViewIds.subject);
        fromView = (TextView)ViewFinder.findView(v, ViewIds.from_name);
        fromEmailView = (TextView)ViewFinder.findView(v, ViewIds.from_address);
        recipientsView = (TextView)ViewFinder.findView(v, ViewIds.recipients);
        dateView = (TextView)ViewFinder.findView(v, ViewIds.date);
        webContainer = (FrameLayout)ViewFinder.findView(v, ViewIds.webview_container);
        attachmentsContainer = (LinearLayout)ViewFinder.findView(v, ViewIds.attachments_container);
        attachmentsList = (LinearLayout)ViewFinder.findView(v, ViewIds.attachments);
        contactPhoto = (ImageView)ViewFinder.findView(v, ViewIds.contact_badge);
        // The contact photo and the badge below are looked up by the same contact_badge id. Each
        // gets the placeholder bitmap until a sender lookup replaces it.
        contactPhoto.setImageBitmap(loadPlaceholderBitmap());
        headerView = ViewFinder.findView(v, ViewIds.scroll_view);
        showDetailsButton = ViewFinder.findView(v, ViewIds.show_details);
        headerLayout = (RelativeLayout)ViewFinder.findView(v, ViewIds.header);

        // general buttons
        fromView.setOnClickListener(this);
        fromEmailView.setOnClickListener(this);
        contactPhoto.setOnClickListener(this);
        showDetailsButton.setOnClickListener(this);

        // message management
        starView = (ImageView)ViewFinder.findView(v, ViewIds.favorite);
        imagesNoticeView = ViewFinder.findView(v, ViewIds.show_pictures_section);
        loadImagesButton = ((Button)ViewFinder.findView(v, ViewIds.show_pictures));
        meetingInfoView = ViewFinder.findView(v, ViewIds.meeting_info);
        contactBadge = (QuickContactBadge)ViewFinder.findView(v, ViewIds.contact_badge);
        contactBadge.setOnClickListener(this);
        contactBadge.setImageBitmap(loadPlaceholderBitmap());
        starView.setOnClickListener(this);
        loadImagesButton.setOnClickListener(this);
        flagOneView = (TextView)ViewFinder.findView(v, ViewIds.accept);
        flagTwoView = (TextView)ViewFinder.findView(v, ViewIds.tentative);
        flagThreeView = (TextView)ViewFinder.findView(v, ViewIds.decline);
        flagOneView.setOnClickListener(this);
        flagTwoView.setOnClickListener(this);
        flagThreeView.setOnClickListener(this);
        addToCalendarButton = (Button)ViewFinder.findView(v, ViewIds.add_to_calendar);
        addToCalendarButton.setOnClickListener(this);

        initMessageData(v, savedInstanceState);

        return v;
    }

    /**
     * Repeats the argument, policy and search-cursor setup of initMessageData now that the
     * activity exists. It also builds what binding the header and attachments needs: the thumbnail
     * updater, the progress dialog, the 24-hour flag, the star drawables and the subject colours.
     * In server search mode the search cursor is closed, queried again newest first and
     * repositioned. In local mode cursorObserver is rebuilt with the thumbnail updater created
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getIntent();

        thumbnailUpdater = new ThumbnailUpdater(this);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        is24Hour = DateFormat.is24HourFormat(context);

        starOnDrawable = getResources().getDrawable(DrawableIds.star_on);
        starOffDrawable = getResources().getDrawable(DrawableIds.star_off);
        colorRead = getResources().getColor(ColorIds.subject_read);
        colorUnread = getResources().getColor(ColorIds.subject_unread);

        isServerSearch = getArguments().getBoolean("com.ixrotix.app.email.MessageView_server_search", false) == true;

        accountId = EmailContent.Account.getDefaultAccountId(context);

        readArguments();
        showPicturePolicy = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.mail.show_picture", "never");

        // Outside server search, a saved messageId overrides the argument, so a recreated fragment
        // reopens the message it last showed.
        if (!isServerSearch && savedInstanceState != null) {
            messageId = savedInstanceState.getLong("messageId", messageId);
            pictureShown = savedInstanceState.getBoolean(EXTRA_SHOW_PICTURE, false);
        }

        if (isServerSearch){
            Bundle b = getArguments();
            accountId = b.getLong("com.ixrotix.app.email.MessageView_server_account_id", -1);
            searchMessageId = b.getLong("com.ixrotix.app.email.MessageView_server_record_id", -1);
            // The quick-display array is read by position: subject, sender list, sent time in
            // milliseconds as a decimal string, To list and Cc list. It fills the header before
            // the full result loads, and the star is hidden for search results.
            String quickDisplay[] = b.getStringArray("com.ixrotix.app.email.MessageView_server_quick");
            searchKey = b.getString("com.ixrotix.app.email.MessageView_search_key");
            if (quickDisplay != null){
                subjectView.setText(quickDisplay[0]);
                fromView.setText(MailAddress.toFriendlyList(MailAddress.parseAll(quickDisplay[1])));
                sentDate = new Date(Long.parseLong(quickDisplay[2]));
                // A date from today shows only the time, such as 14:05 in 24-hour mode or 02:05PM
                // otherwise. Other days put MM/dd/yyyy in front of the time.
                dateView.setText(ActivityUtils.isToday(sentDate) ?
                        DateFormat.format(is24Hour ? "kk:mm" : "hh:mmaa", sentDate) :
                        DateFormat.format(is24Hour ? "MM/dd/yyyy kk:mm" : "MM/dd/yyyy hh:mmaa", sentDate));
                showRecipients(MailAddress.parseAll(quickDisplay[3]),MailAddress.parseAll(quickDisplay[4]));
                starView.setVisibility(View.INVISIBLE);
                searchResultFlag = false;
            }
            releaseSearchCursor();
            searchCursor = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, SearchResult.PROJECTION,
                    "searchKey = ?", new String[] { searchKey }, "timestamp DESC");
            repositionSearchCursor();
        } else {
            cursorObserver = new LocalCursorObserver(this, thumbnailUpdater);
        }

        if (isServerSearch) {
            initReplyButtons();
        }
    }

    /**
     * Reads arguments and the picture policy, then starts the first load. In server search mode it
     * fills the quick header, opens the search cursor and calls onSearchMessageChanged. Otherwise
     * it creates the cursor observer and calls onMessageChanged.
     */
    private void initMessageData(View layout, Bundle savedInstanceState) {
        // Initialize controls and load/start required data.
        isServerSearch = getArguments().getBoolean("com.ixrotix.app.email.MessageView_server_search", false) == true;
        accountId = EmailContent.Account.getDefaultAccountId(context);

        readArguments();
        showPicturePolicy = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.mail.show_picture", "never");

        if (!isServerSearch && savedInstanceState != null) {
            pictureShown = savedInstanceState.getBoolean(EXTRA_SHOW_PICTURE, false);
        }

        if (isServerSearch){
            Bundle b = getArguments();
            accountId = b.getLong("com.ixrotix.app.email.MessageView_server_account_id", -1);
            searchMessageId = b.getLong("com.ixrotix.app.email.MessageView_server_record_id", -1);
            String quickDisplay[] = b.getStringArray("com.ixrotix.app.email.MessageView_server_quick");
            searchKey = b.getString("com.ixrotix.app.email.MessageView_search_key");
            if (quickDisplay != null){
                subjectView.setText(quickDisplay[0]);
                fromView.setText(MailAddress.toFriendlyList(MailAddress.parseAll(quickDisplay[1])));
                sentDate = new Date(Long.parseLong(quickDisplay[2]));
                dateView.setText(ActivityUtils.isToday(sentDate) ?
                        DateFormat.format(is24Hour ? "kk:mm" : "hh:mmaa", sentDate) :
                        DateFormat.format(is24Hour ? "MM/dd/yyyy kk:mm" : "MM/dd/yyyy hh:mmaa", sentDate));
                showRecipients(MailAddress.parseAll(quickDisplay[3]),MailAddress.parseAll(quickDisplay[4]));
                starView.setVisibility(View.INVISIBLE);
                searchResultFlag = false;
            }
            // The cursor holds every result for searchKey, newest first, so the next row
            // moveToNextMessage reaches is the next older result.
            searchCursor = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, SearchResult.PROJECTION,
                    "searchKey = ?", new String[] { searchKey }, "timestamp DESC");
            repositionSearchCursor();

            onSearchMessageChanged();
        } else {
            cursorObserver = new LocalCursorObserver(this, thumbnailUpdater);
            onMessageChanged();
        }
    }

    /**
     * Does nothing when a web view already exists, so callers can call it freely. On-screen zoom
     * buttons appear only when the device lacks multitouch; built-in zoom stays on either way.
     * Both view clients receive this fragment so page events reach it.
     */
    final void createWebView() {
        if (webView == null) {
            webView = new EmailWebView(context);
            WebSettings settings = webView.getSettings();
            boolean enableMultiTouch = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
            webView.setZoomControlsEnabled(!enableMultiTouch);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            webView.setWebViewClient(new WebViewClientImpl(this));
            webView.setWebChromeClient(new WebChromeClientImpl(this));

            webContainer.addView(webView);
        }
    }

    /**
     * Looks up the reply bar and wires its buttons only on the first call, because actionBar stays
     * set afterwards. The buttons are hidden when replies are disabled. It needs getView(), so it
     * can only run after onCreateView.
     */
    private void initReplyButtons(){
        if (actionBar == null) {
            View layout = getView();
            actionBar = (LinearLayout)ViewFinder.findView(layout, ViewIds.reply_bar);
            replyAllButton = (ImageView)ViewFinder.findView(layout, ViewIds.reply_all);
            forwardButton =  (ImageView)ViewFinder.findView(layout, ViewIds.forward);
            replyButton = (ImageView)ViewFinder.findView(layout, ViewIds.reply);
            replyAllButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            replyAllButton.setOnLongClickListener(this);
            forwardButton.setOnLongClickListener(this);
            replyButton.setOnLongClickListener(this);
        }
        if (replyDisabled) {
            replyAllButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only local mode reads the message and mailbox ids here, each defaulting to -1. Server search
     * mode takes its ids from other argument keys in initMessageData and onActivityCreated.
     */
    void readArguments() {
        Bundle b = getArguments();
        if (!isServerSearch) {
            messageId = b.getLong("com.ixrotix.app.email.MessageView_message_id", -1);
            mailboxId = b.getLong("com.ixrotix.app.email.MessageView_mailbox_id", -1);
            replyDisabled = b.getBoolean("com.ixrotix.app.email.MessageView_disable_reply", false);
            isOutboxAccount = EmailContent.Account.isValidId(context, 1L);
        }
    }

    /**
     * Nothing is saved while messageId is -1, so a restore then falls back to the argument ids.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (messageId != -1) {
            outState.putLong("messageId", messageId);
            outState.putBoolean(EXTRA_SHOW_PICTURE, pictureShown);
        }
    }

    /**
     * Resets any pending full-body request and registers again the observer that onPause removed.
     * If the accounts changed, the welcome screen starts and this view closes. Otherwise it
     * restarts loads that are missing: the mailbox load for a loaded local message with a known
     * mailbox, and the search key task for a loaded search result.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadingMessageId = -1;
        messageRegistry.addResultCallback(messageObserver);

        if (Email.accountsChanged()) {
            Welcome.start(getActivity());
            goBack();
        } else {
            if (message != null) {
                if (!this.isServerSearch && mailboxLoadTask == null && mailboxId != -1) {
                    loadMailbox();
                }
            }
            if (searchResult != null) {
                if (searchKeyTask == null && searchKey != null) {
                    searchKeyTask = new SearchKeyTask(this, searchKey);
                    searchKeyTask.execute();
                }
            }
        }
    }

    /**
     * Close and release the cursor we're using
     *
     * SIDE EFFECT: clears messageCursor
     */
    final void releaseCursor() {
        // The activity stops managing the cursor first, so it no longer tracks a cursor that is
        // closed here.
        if (messageCursor != null) {
            getActivity().stopManagingCursor(messageCursor);
            if (observerRegistered) {
                messageCursor.unregisterContentObserver(cursorObserver);
            }
            messageCursor.close();
            messageCursor = null;
        }
    }

    final void releaseSearchCursor() {
        if (searchCursor != null) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    /**
     * Cancels and forgets the load, details, search, sender, mailbox and address tasks, so a load
     * started next is the only one of these held. It runs before each new load, on detach and when
     * the view is destroyed. contactInfoTask and searchKeyTask are not touched here.
     */
    void clearTasks() {
        ActivityUtils.cancelTask(messageLoadTask);
        messageLoadTask = null;
        ActivityUtils.cancelTask(messageDetailsTask);
        messageDetailsTask = null;
        ActivityUtils.cancelTask(searchLoadTask);
        searchLoadTask = null;
        ActivityUtils.cancelTask(senderTask);
        senderTask = null;
        ActivityUtils.cancelTask(mailboxLoadTask);
        mailboxLoadTask = null;
        ActivityUtils.cancelTask(addressLookupTask);
        addressLookupTask = null;
    }

    protected final boolean hasMessage() {
        return message != null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        messageRegistry.removeResultCallback(messageObserver);
    }

    /**
     * Releases what is tied to the view hierarchy: the observer, the tasks and both cursors. The
     * web view itself stays until onDestroy or the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        messageRegistry.removeResultCallback(messageObserver);
        clearTasks();
        releaseCursor();
        releaseSearchCursor();
        super.onDestroyView();
    }

    /**
     * Destroys and drops the web view while holding the fragment's lock, so code that holds the
     * same lock sees either the live view or null.
     */
    private void destroyWebView() {
        if (webView != null) {
            synchronized (this) {
                webView.destroy();
                webView = null;
            }
        }
    }

    /**
     * The receiver that openAttachment registered for event attachments is unregistered from the
     * activity and cleared, so the next event attachment creates a new one.
     */
    @Override
    public void onDestroy() {
        destroyWebView();
        if (eventRespondReceiver != null) {
            getActivity().unregisterReceiver(eventRespondReceiver);
            eventRespondReceiver = null;
        }
        super.onDestroy();
    }

    private void deleteCurrentMessage() {
        // -10 requests deletion from the current mailbox
        moveMessage(-10L, true);
    }

    /**
     * Request code 21 returns a destination mailbox in the SELECTED_ID extra and moves the message
     * there. Request code 12 is the folder picker started by pickFolderForUpload. Results other
     * than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 21: {
                if (resultCode == Activity.RESULT_OK) {
                    long selectedMailboxId = data.getExtras().getLong("SELECTED_ID");
                    moveMessage(selectedMailboxId, false);
                }
                break;
            }
            case 12: {
                if (resultCode == Activity.RESULT_OK) {
                    // onPause removed the observer while the picker was in front. It is added
                    // before the attachment load starts so the load's result reaches
                    // onAttachmentLoaded; a missing folder extra gives folder 0.
                    messageRegistry.addResultCallback(messageObserver);
                    long folderId = data.getLongExtra("is_picking_folder_for_upload", 0);
                    uploadAttachmentToFolder(folderId);
                }
                break;
            }
        }
    }

    /**
     * Move the message to a chosen folder, or delete it.
     *
     * @param destMailboxId
     */
    void moveMessage(long destMailboxId, boolean isDeletion) {
        // Does nothing when no message is loaded. With isDeletion, -10 deletes from the current
        // mailbox and any other id discards the message for the account. Without isDeletion, the
        // id is the destination mailbox. The delete_move_preference setting, default "older", goes
        // to requestMoreMessages. A false answer closes this view; true reloads the message view's
        // cursor when that view is shown and then cancels this fragment's tasks through onDetach.
        if (message != null) {
            if(isDeletion){
                if(destMailboxId == -10L){
                    messageRegistry.deleteMessage(message.id, mailboxId);
                } else {
                    messageRegistry.discardMessage(message.id, accountId);
                }
            } else {
                messageRegistry.moveMessages(new long[] { message.id }, accountId, destMailboxId);
            }

            String deleteAction = SettingsStore.getString(this.context, "com.ixrotix.app.etpsettings.mail.delete_move_preference", "older");
            boolean afterDeletion = ((MessageListActivity)getActivity()).getMessageViewFragment().requestMoreMessages(deleteAction);

            if(isDeletion){
                if(destMailboxId == -10L){
                    Toast.makeText(getActivity(), getResources().getQuantityString(PluralsRes.messages_deleted, 1), Toast.LENGTH_SHORT).show();
                } else {
                    String message = getResources().getQuantityString(PluralsRes.messages_discarded, 1);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            } else {
                int messageMovedId = PluralsRes.messages_moved;
                // The moved plural takes the count both as the quantity and as the format
                // argument, so one message gives the singular text with 1 filled in.
                String message = String.format(getResources().getQuantityString(messageMovedId, 1), 1);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            if (!afterDeletion) {
                goBack();
            } else {
                if (((MessageListActivity)getActivity()).isMessageViewShown()) {
                    ((MessageListActivity)getActivity()).getMessageViewFragment().restartCursorLoad();
                }
                onDetach();
            }
        }
    }

    /**
     * onMessageChanged blocks network loads before any body is loaded; loadBody and loadImages
     * then set the final state.
     */
    private void setNetworkBlocked(boolean disable) {
        if (webView == null) {
            createWebView();
        }
        WebSettings settings = webView.getSettings();
        // Allow network access only when images are explicitly loaded
        settings.setBlockNetworkLoads(disable);
    }

    /**
     * Show the sender's contact when the contact badge is clicked, or offer to create one
     */
    private void showContactMenu() {
        MailAddress senderAddress = null;
        // The sender comes from the local message in local mode or from the search result in
        // server search mode. With neither loaded, the click is ignored.
        if (!isServerSearch && message != null) {
            senderAddress = MailAddress.parseFirst(message.fromList);
        } else if (isServerSearch && searchResult != null) {
            senderAddress = MailAddress.parseFirst(searchResult.fromList);
        } else {
            return;
        }

        if (senderAddress != null) {
            Uri contactUri = contactBadge.getContactUri();
            // A badge without a contact Uri leads to the create-contact screen instead of the
            // quick contact card.
            if (contactUri != null) {
                ContactUtils.showQuickContact(context, contactBadge, contactUri, 2, null);
            } else {
                createContact(senderAddress);
            }
        }
    }

    /**
     * Show or create a contact for the address.
     */
    private void createContact(MailAddress senderEmail) {
        // The mailto Uri carries only the bare address. The description extra gets the full string
        // form of the address, and the name extra is added only when a personal name exists.
        Uri uri = Uri.fromParts("mailto", senderEmail.getAddress(), null);
        Intent contactIntent = new Intent("etp.com.android.contacts.action.SHOW_OR_CREATE_CONTACT", uri);

        String email = senderEmail.toString();
        contactIntent.putExtra("etp.com.android.contacts.action.CREATE_DESCRIPTION", email);

        String name = senderEmail.getPersonal();
        if (!TextUtils.isEmpty(name)) {
            contactIntent.putExtra("name", name);
        }
        contactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(contactIntent);
    }

    /**
     * Insert a contact for the address or edit an existing one.
     */
    private void insertOrEditContact(MailAddress senderEmail) {
        // Uses the same extras as createContact, but as an insert-or-edit request for a raw
        // contact item, with the bare address in the email extra.
        Intent intent = new Intent("etp.android.intent.action.INSERT_OR_EDIT");
        intent.putExtra("email", senderEmail.getAddress());
        intent.setType("vnd.ixrotix.cursor.item/raw_contact");

        String name = senderEmail.getPersonal();
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    /**
     * Flips the local copy and the icon first, then writes the new state through the registry
     * under messageId. Without a loaded message it does nothing.
     */
    private void toggleStar() {
        if (message == null) {
            return;
        }
        boolean isStar = !message.flagFavorite;
        starView.setImageDrawable(isStar ? starOnDrawable : starOffDrawable);
        message.flagFavorite = isStar;
        messageRegistry.setMessageFavorite(messageId, isStar);
    }

    /**
     * Dispatch is by view id in a fixed order. The AttachmentInfo tag test comes after the
     * specific button ids, so open and upload buttons are handled by their id while a tagged
     * attachment row falls through to openAttachment. The recipients line and the show-details
     * button open the details panel, and clicking the panel closes it.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.sender || viewId == ViewIds.contact_badge) {
            showContactMenu();
        } else if (viewId == ViewIds.favorite) {
            toggleStar();
        } else if(viewId == ViewIds.forward){
            forwardMessage(isServerSearch);
        } else if(viewId == ViewIds.reply){
            composeReplyMessage(isServerSearch);
        } else if(viewId == ViewIds.reply_all){
            replyAllMessage(isServerSearch);
        }  else if(viewId == ViewIds.upload){
            pickFolderForUpload((AttachmentInfo)view.getTag());
        } else if(viewId == ViewIds.open){
            openAttachment((AttachmentInfo)view.getTag());
        } else if (viewId == ViewIds.show_pictures) {
            loadImages();
        } else if (viewId == ViewIds.accept) {
            // Accept, tentative and decline map to response states 1, 2 and 3, which
            // showFlagResult sends and remembers.
            int state = 1;
            int message = StringIds.meeting_accepted;
            showFlagResult(state, message);
        } else if (viewId == ViewIds.tentative) {
            int state = 2;
            int message = StringIds.meeting_tentative;
            showFlagResult(state, message);
        } else if(viewId == ViewIds.decline) {
            int state = 3;
            int message = StringIds.meeting_declined;
            showFlagResult(state, message);
        } else if (viewId == ViewIds.add_to_calendar) {
            // Reads DTSTART from the stored meeting properties, converts it with parseCalendarTime
            // and opens the calendar's day view at that time. Without DTSTART it only logs the
            // meeting info.
            CalendarProperties vcal = new CalendarProperties(message.meetingInfo);
            String dtstart = vcal.getValue("DTSTART");
            if (dtstart != null) {
                dtstart = ActivityUtils.parseCalendarTime(dtstart);
                Uri uri = Uri.parse("content://etp.com.android.calendar/time/" + dtstart);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.putExtra("VIEW", "DAY");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(intent);
            } else {
                Email.log("meetingInfo without DTSTART " + message.meetingInfo);
            }
        } else if (view.getTag() instanceof AttachmentInfo) {
            openAttachment((AttachmentInfo)view.getTag());
        } else if (viewId == ViewIds.recipients || viewId == ViewIds.show_details) {
            showDetails();
        } else if (viewId == ViewIds.details) {
            hideDetails();
        }
    }

    /**
     * Shows a hint toast for the action buttons and returns true to consume the press. Any other
     * view returns false, so normal long-press handling continues.
     */
    @Override
    public boolean onLongClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.forward) {
            Toast.makeText(getActivity(), StringIds.forward_hint, Toast.LENGTH_SHORT).show();
        } else if (viewId == ViewIds.reply) {
            Toast.makeText(getActivity(), StringIds.reply_hint, Toast.LENGTH_SHORT).show();
        } else if (viewId == ViewIds.reply_all) {
            Toast.makeText(getActivity(), StringIds.reply_all_hint, Toast.LENGTH_SHORT).show();
        } else if (viewId == ViewIds.delete) {
            Toast.makeText(getActivity(), StringIds.delete_hint, Toast.LENGTH_SHORT).show();
        } else if (viewId == ViewIds.move) {
            Toast.makeText(getActivity(), StringIds.move_hint, Toast.LENGTH_SHORT).show();
        } else if (viewId == ViewIds.mark_unread) {
            Toast.makeText(getActivity(), StringIds.mark_unread_hint, Toast.LENGTH_SHORT).show();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set the "Read" state of the current message.
     *
     * @param newRead
     *            true for "read"
     */
    private void setRead2(boolean newRead) {
        // Does nothing when no message is loaded or the flag already matches, so repeated calls
        // send no duplicate updates. The registry is written under messageId, which
        // markReadIfNeeded first sets to message.id. Only marking a message unread shows a toast.
        if (message == null || message.flagRead == newRead) {
            return;
        }
        message.flagRead = newRead;
        messageRegistry.setMessageRead(messageId, newRead);

        if (!newRead) {
            Toast.makeText(context, context
                    .getString(StringIds.marked_unread_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets the account key of a mailbox.
     *
     * @param id
     *            The ID of the mailbox.
     * @return the account key, -1 for a negative ID, -2 if the mailbox is not found.
     */
    private long getMailboxId(long id) {
        if (id < 0) {
            return -1;
        }
        // The mailbox is looked up on every call. composeFromMailbox passes the resulting
        // accountKey, or the -1 and -2 markers, straight to startCompose.
        Mailbox mailbox = Mailbox.getMailboxById(context, id);
        if (mailbox == null) {
            return -2;
        }
        return mailbox.accountKey;
    }

    /**
     * Compose a new message in the account of the current mailbox.
     */
    private void composeFromMailbox() {
        // The compose policy is checked first, so a blocked user gets a long toast and no compose
        // screen.
        if (!ActivityUtils.isComposeAllowed()){
            Toast.makeText(getActivity(), this.context.getString(StringIds.compose_not_allowed), Toast.LENGTH_LONG).show();
            return;
        }
        long mbox = getMailboxId(mailboxId);
        MessageCompose.startCompose(getActivity(), mbox);
    }

    /**
     * When called from onClick, the tracking flag is the server search flag. When called through
     * setFlagged, setRead or setDeleted, it comes from the controller.
     */
    private void composeReplyMessage(boolean tracking) {
        if (message != null) {
            MessageCompose.startReply(getActivity(), message.id, false, tracking);
        }
    }

    private void replyAllMessage(boolean tracking) {
        if (message != null) {
            MessageCompose.startReply(getActivity(), message.id, true, tracking);
        }
    }

    private void forwardMessage(boolean tracking) {
        if (message != null) {
            MessageCompose.startForward(getActivity(), message.id, tracking);
        }
    }

    /**
     * Clears current attachment list.
     */
    final void clearAttachments() {
        // Resetting attachmentCount means the next addAttachmentView counts as the first one and
        // makes the container visible again.
        attachmentCount = 0;
        attachmentsList.removeAllViews();
        attachmentsContainer.setVisibility(View.GONE);
    }

    /**
     * Returns a file name that does not exist yet.
     */
    static File uniqueFile(File directory, String filename) {
        // Any directory part of filename is dropped first. When the name is taken, a counter
        // starting at 2 goes before the extension: report.pdf becomes report-2.pdf, then
        // report-3.pdf. A name without a dot just gets the suffix, as notes-2. It returns null
        // only if every candidate up to Integer.MAX_VALUE - 1 already exists.
        filename = new File(filename).getName();
        File file = new File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        // Get the extension of the file, if any.
        int index = filename.lastIndexOf('.');
        String name = filename;
        String extension = "";
        if (index != -1) {
            name = filename.substring(0, index);
            extension = filename.substring(index);
        }
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            file = new File(directory, name + "-" + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Prefers the local message cursor and tries the search cursor only when that cursor is
     * missing or on its last row. The new row's column 0 becomes the current id, and the matching
     * load starts. It returns false when neither cursor has a next row, leaving the current
     * message shown.
     */
    private boolean moveToNextMessage() {
        if (messageCursor != null && !messageCursor.isLast() && messageCursor.moveToNext()) {
            // Load next message
            messageId = messageCursor.getLong(0);
            onMessageChanged();
            return true;
        } else if (searchCursor != null && !searchCursor.isLast() && searchCursor.moveToNext()) {
            searchMessageId = searchCursor.getLong(0);
            onSearchMessageChanged();
            return true;
        }
        return false;
    }

    /**
     * Sends a meeting response only when the chosen state differs from the last one sent, but
     * always shows the toast and moves on to the next message. For example, pressing accept twice
     * sends state 1 once, and switching to decline afterwards sends 3.
     */
    private void showFlagResult(int newFlagState, int stringId) {
        if (currentFlagState != newFlagState) {
            messageRegistry.sendMeetingResponse(messageId, newFlagState, messageObserver);
            currentFlagState = newFlagState;
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
        }
        moveToNextMessage();
    }

    /**
     * Marks the attachment as downloading and remembers it before the picker starts, because the
     * chosen folder only comes back later in onActivityResult under request code 12.
     */
    private void pickFolderForUpload(AttachmentInfo attachment) {
        if (checkAttachmentAllowed(attachment)) {
            Intent i = new Intent();
            i.setClassName(filesPackageName, "com.ixrotix.app.files.FilesFolderPicker");
            attachment.setDownloading(true);
            pendingAttachment = attachment;
            startActivityForResult(i, 12);
        }
    }

    /**
     * Setting openAfterDownload to true sends the finished load to startFilesUploader rather than
     * the viewer. message must still be loaded, because its mailboxKey is passed.
     */
    private void uploadAttachmentToFolder(long folderId) {
        downloadingAttachmentId = pendingAttachment.attachmentId;
        saveToStorage = false;
        openAfterDownload = true;
        downloadingAttachmentName = pendingAttachment.name;
        uploadFolderId = folderId;
        messageRegistry.loadAttachment(pendingAttachment.attachmentId, messageId, message.mailboxKey, accountId, messageObserver);
    }

    /**
     * Completes the intent built in onAttachmentLoaded, which already carries the attachment Uri,
     * its type, the read grant and the file name, by targeting the files uploader and adding the
     * destination folder.
     */
    private void startFilesUploader(Intent i, long folderId) {
        i.setClassName(filesPackageName, "com.ixrotix.app.files.FilesUploader");
        i.putExtra("folder_id", folderId);

        startActivity(i);
    }

    private void openAttachment(AttachmentInfo attachment) {
        // type 16 marks an event attachment, which is opened directly from its content
        if(attachment.type == 16) {
            // The receiver is created once and then registered for the event-respond action each
            // time an event is opened, before its bytes go to the viewer.
            if (eventRespondReceiver == null) {
                eventRespondReceiver = new EventRespondReceiver(this);
            }
            getActivity().registerReceiver(eventRespondReceiver, new IntentFilter("ixrotix.intent.action.ACTION_EVENT_RESPOND"));
            FileViewer.openFileBytes(context, attachment.content, attachmentListener);
        } else if (checkAttachmentAllowed(attachment)) {
            // A missing encryption policy counts as "0". When the policy equals
            // AttachmentEncryption.REQUIRED and EncryptionCheck does not support the file, the
            // attachment is refused. Otherwise the download is requested with openAfterDownload
            // false, so onAttachmentLoaded opens it in the viewer.
            String encryption = PolicyStore.getPolicy(context, "com.ixrotix.app.email.policy.attachment_encryption");
            if (Integer.parseInt(encryption == null ? "0" : encryption) == AttachmentEncryption.REQUIRED
                    && !EncryptionCheck.isSupportedFile(context, attachment.name)) {
                Toast.makeText(getActivity(), StringIds.attachment_encryption_unsupported, Toast.LENGTH_LONG).show();
            } else {
                downloadingAttachmentId = attachment.attachmentId;
                saveToStorage = false;
                openAfterDownload = false;
                downloadingAttachmentName = attachment.name;
                attachment.setDownloading(true);
                messageRegistry.loadAttachment(attachment.attachmentId, messageId, message.mailboxKey, accountId, messageObserver);
            }
        }
    }

    private boolean checkAttachmentAllowed(AttachmentInfo attachment) {
        // Every refusal is explained with a toast. Downloads default to enabled except on a
        // restricted theme, and the policy value must be exactly "true". The size limit defaults
        // to 31457280, and a non-numeric policy keeps that default. An attachment of 40000000 is
        // refused, while one exactly at the limit is allowed.
        boolean allowed = false;
        long maxSize = 31457280L;
        boolean restrictedTheme = ThemeResources.isRestrictedTheme(context);

        String defDlowSetting = String.valueOf(!restrictedTheme);
        String enableDlowStr = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.email.policy.enable_attachment_download", defDlowSetting);
        if (!enableDlowStr.equals("true")) {
            Toast.makeText(getActivity(), getString(StringIds.attachment_download_disabled), Toast.LENGTH_SHORT).show();
        } else {
            try {
                maxSize = Long.parseLong(PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.email.policy.max_attachment_size", String.valueOf(31457280L)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (attachment.size > maxSize) {
                Toast.makeText(getActivity(), getString(StringIds.attachment_too_large), Toast.LENGTH_SHORT).show();
            } else {
                allowed = true;
            }
        }

        return allowed;
    }

    private void loadImages() {
        // Turns network loads back on and reloads loadedHtml, if set, then hides the notice.
        // pictureShown makes later loadBody calls keep images for this view.
        if (message != null) {
            if (webView == null) {
                createWebView();
            }
            webView.getSettings().setBlockNetworkLoads(false);

            if (loadedHtml != null) {
                webView.loadDataWithBaseURL("email://", loadedHtml, "text/html", "utf-8", null);
            }

            imagesNoticeView.setVisibility(View.GONE);
            pictureShown = true;
            imagesBlocked = false;
        }
    }

    private void showDetails() {
        // The details layout is a ViewStub inflated on the first call only; after that the same
        // detailsView is shown and hidden. The panel is filled once per message, because
        // onMessageChanged resets detailsLoaded.
        if (hasMessage()) {
            addressesExpanded = true;
            showDetailsButton.setVisibility(View.GONE);
            if (detailsView == null) {
                ((ViewStub)ViewFinder.findView(getView(), ViewIds.details_stub)).inflate();
                detailsView = ViewFinder.findView(getView(), ViewIds.details);
                detailsView.setOnClickListener(this);
            }
            detailsView.setVisibility(View.VISIBLE);
            if (!detailsLoaded && message != null) {
                showMessageDetails(message);
            }
        }
    }

    private void hideDetails() {
        // Works even if the panel was never inflated, because detailsView is checked for null.
        addressesExpanded = false;
        showDetailsButton.setVisibility(View.VISIBLE);
        if (detailsView != null) {
            detailsView.setVisibility(View.GONE);
        }
    }

    private void showMessageDetails(Message2 message) {
        // Fills the panel only while it is expanded. Its child views are looked up on first use,
        // after showDetails has inflated the stub. The date line includes the year. The Cc row is
        // hidden when its parsed list is empty, while the To row always shows. detailsLoaded stops
        // showDetails from filling the panel again.
        if (addressesExpanded) {
            if (recipientsText == null) {
                recipientsText = (TextView)ViewFinder.findView(getView(), ViewIds.details_date);
                toContainer = (EmailAddrViewContainer)ViewFinder.findView(getView(), ViewIds.details_to);
                toContainer.setLabelResource(StringIds.to_label);
                ccContainer = (EmailAddrViewContainer)ViewFinder.findView(getView(), ViewIds.details_cc);
                ccContainer.setLabelResource(StringIds.cc_label);
                toContainer.setCallback(this);
                ccContainer.setCallback(this);
                toContainer.setOnClickListener(this);
                ccContainer.setOnClickListener(this);
            }

            String date = formatDateRange(message.timeStamp, true);
            recipientsText.setText(date);
            toContainer.setAddresses(MailAddress.parseAll(message.toList));
            ccContainer.setAddresses(MailAddress.parseAll(message.ccList));
            toContainer.setVisibility(View.VISIBLE);
            if (ccContainer.getAddressCount() > 0) {
                ccContainer.setVisibility(View.VISIBLE);
            } else {
                ccContainer.setVisibility(View.GONE);
            }

            detailsLoaded = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler = handleMenuItem(item.getItemId());
        if (!handler) {
            handler = super.onOptionsItemSelected(item);
        }
        return handler;
    }

    boolean handleMenuItem(int resId) {
        // Returns false for unknown ids so onOptionsItemSelected can pass them to the superclass.
        // Search starts only outside single-message mode. Text selection creates the web view if
        // needed before emulating a held shift key.
        boolean handler = true;

        if (resId == ViewIds.menu_mark_unread) {
            setRead2(false);
        } else if (resId == ViewIds.menu_select_text) {
            if (webView == null) {
                createWebView();
            }
            webView.emulateShiftHeld();
        } else if (resId == ViewIds.menu_search) {
            if (!isSingleMessageMode()) {
                getActivity().onSearchRequested();
            }
        } else if (resId == ViewIds.menu_compose) {
            composeFromMailbox();
        } else {
            handler = false;
        }

        return handler;
    }

    /**
     * From Ice Cream Sandwich on, the select-text item is removed. Search is removed for view-only
     * messages, and both search and mark-unread are removed for server search results or while a
     * conversation is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.message_view_menu, menu);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // remove the text selection option
            menu.removeItem(ViewIds.menu_select_text);
        }

        // Hide various options if they are not applicable
        boolean isViewOnly = getArguments().getBoolean("com.ixrotix.app.email.MessageView_view_only", false);
        if (isViewOnly) {
            menu.removeItem(ViewIds.menu_search);
        }
        MessageListActivity activity = (MessageListActivity)getActivity();

        if (activity != null && (isServerSearch || activity.isConversationShown())) {
            menu.removeItem(ViewIds.menu_search);
            menu.removeItem(ViewIds.menu_mark_unread);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While the message list is hidden, the menu is cleared and rebuilt with the same removals
        // as onCreateOptionsMenu, so only this fragment's items remain. While the list is shown,
        // the menu is left as it is.
        MessageListActivity activity = (MessageListActivity)getActivity();

        if ((activity != null) && (!activity.isListShown())){
            menu.clear();
            getActivity().getMenuInflater().inflate(MenuIds.message_view_menu, menu);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                // remove the text selection option
                menu.removeItem(ViewIds.menu_select_text);
            }

            // Hide various options if they are not applicable
            boolean isViewOnly = getArguments().getBoolean("com.ixrotix.app.email.MessageView_view_only", false);
            if (isViewOnly) {
                menu.removeItem(ViewIds.menu_search);
            }

            if (activity != null && (isServerSearch || activity.isConversationShown())) {
                menu.removeItem(ViewIds.menu_search);
                menu.removeItem(ViewIds.menu_mark_unread);
            }
        }
    }

    /**
     * Starting a new load resets what the previous message left behind: running tasks, the title,
     * scroll positions, attachment rows, the details state and the contact badge. Network loads
     * stay blocked until loadBody decides about images, and the zoom follows the text_zoom
     * setting. The body arrives later through MessageLoadTask and onMessageLoaded.
     */
    private void onMessageChanged() {
        if (Email.DEBUG) {
            Email.log("MessageView: messageChanged to id=" + messageId);
        }
        if (messageId == -1) {
            // Nothing to do
        } else {
            clearTasks();
            getActivity().setTitle("");
            if (webView == null) {
                createWebView();
            }
            headerView.scrollTo(0, 0);
            setNetworkBlocked(true);
            webView.scrollTo(0, 0);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.setInitialScale(getTextZoom());
            clearAttachments();

            detailsLoaded = false;
            contactBadge.setImageResource(DrawableIds.contact_placeholder);

            messageLoadTask = new MessageLoadTask(this, messageId, true);
            messageLoadTask.execute();
        }
    }

    /**
     * Skipped while the activity's message view is shown; otherwise it starts a mailbox load for
     * mailboxId. onResume checks mailboxLoadTask and onMessageLoaded checks messageCursor before
     * calling it.
     */
    final void loadMailbox(){

        if (!((MessageListActivity) getActivity()).isMessageViewShown()) {
            mailboxLoadTask = new MessageMailboxLoadTask(this,mailboxId);
            mailboxLoadTask.execute();
        }
    }

    /**
     * Blanks the web view with the bundled empty page, so the previous body is not visible while
     * the search result loads.
     */
    private void onSearchMessageChanged() {
        if (Email.DEBUG) {
            Email.log("Search resultMessageView: messageChanged to id=" + searchMessageId);
        }
        clearTasks();
        if (webView == null) {
            createWebView();
        }
        webView.scrollTo(0, 0);
        webView.loadUrl("file:///android_asset/empty.html");
        contactBadge.setImageResource(DrawableIds.contact_placeholder);
        searchLoadTask = new SearchLoadTask(this, searchMessageId, false);
        searchLoadTask.execute();
    }

    /**
     * Scans from before the first row until column 0 equals messageId. If no row matches, the
     * cursor ends after the last row, and moveToNextMessage then finds no next row.
     */
    final void repositionCursor() {
        if (Email.DEBUG) {
            Email.log("MessageView: reposition to id=" + messageId);
        }
        messageCursor.moveToPosition(-1);
        while (messageCursor.moveToNext()) {
            if (messageCursor.getLong(0) == messageId) {
                break;
            }
        }
        if (messageCursor.isAfterLast()) {
        }
    }

    /**
     * Runs the same scan for searchMessageId. A result that is no longer in the cursor closes the
     * view.
     */
    final void repositionSearchCursor() {
        if (Email.DEBUG) {
            Email.log("Search result MessageView: reposition to id=" + messageId);
        }
        searchCursor.moveToPosition(-1);
        while (searchCursor.moveToNext()) {
            if (searchCursor.getLong(0) == searchMessageId) {
                break;
            }
        }

        if (searchCursor.isAfterLast()) {
            goBack();
        }
    }

    /**
     * Loads thumbnail for the attachment.
     */
    private Bitmap loadThumbnail(Context context, AttachmentInfo attachment) {
        // Any failure, such as a missing thumbnail or an undecodable stream, gives null, and
        // callers then keep the default icon. The stream is closed even when decoding throws.
        Bitmap thumbnail = null;
        try {
            Uri thumbUri = AttachmentProvider.getThumbnailUri(accountId, attachment.attachmentId, thumbWidth, thumbHeight);
            InputStream is = context.getContentResolver().openInputStream(thumbUri);
            try {
                thumbnail = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) { }
        return thumbnail;
    }

    /**
     * Uses binary units: 500 gives "500 bytes", 1536 gives "1.5 kB" and 3145728 gives "3.0 MB".
     * Byte counts are truncated to an int, and the other units are rounded to one decimal using
     * the default locale.
     */
    public static String formatSize(float size) {
        float kb = 1024;
        float mb = (kb * 1024);
        float gb = (mb * 1024);
        String value;
        if (size < kb) {
            value = String.format("%d bytes", (int) size);
        } else if (size < mb) {
            value = String.format("%.1f kB", size / kb);
        } else if (size < gb) {
            value = String.format("%.1f MB", size / mb);
        } else {
            value = String.format("%.1f GB", size / gb);
        }
        return value;
    }

    /**
     * Update thumbnail for the attachment view
     */
    void updateThumbnail(long attachmentId) {
        // Finds the row by comparing each tag's attachmentId in a linear scan and passes the
        // bitmap to thumbnailUpdater with the row index. A null bitmap or an unknown id changes
        // nothing.
        AttachmentInfo attachment = null;
        for (int i = 0, count = attachmentsList.getChildCount(); i < count; i++) {
            attachment = (AttachmentInfo)attachmentsList.getChildAt(i).getTag();
            if (attachment.attachmentId == attachmentId) {
                Bitmap thumbnail = loadThumbnail(context, attachment);
                if (thumbnail != null) {
                    thumbnailUpdater.setThumbnail(i, thumbnail);
                }
                break;
            }
        }
    }

    /** Change the view and download progress for an attachment. */
    void updateAttachmentProgress(long attachmentId, int status){
        // Rows are matched by attachmentId as in updateThumbnail. Only positive status values are
        // applied, so 0 or a negative value leaves the bar as it is.
        AttachmentInfo attachment = null;
        for (int i = 0, count = attachmentsList.getChildCount(); i < count; i++) {
            attachment = (AttachmentInfo)attachmentsList.getChildAt(i).getTag();
            if (attachment.attachmentId == attachmentId) {
                if (status > 0) {
                    attachment.setProgress(status);
                }
                break;
            }
        }
    }

    /**
     * Add new attachment view.
     */
    void addAttachmentView(Attachment attachment) {
        // The first row makes the attachments container visible and invalidates the web view so it
        // redraws. The row view and both of its buttons carry the same AttachmentInfo tag, which
        // onClick reads to know which attachment was chosen.
        attachmentCount++;
        if (webView == null) {
            createWebView();
        }
        if (attachmentCount == 1) {
            attachmentsContainer.setVisibility(View.VISIBLE);
            webView.invalidate();
        }

        AttachmentInfo attachInfo = new AttachmentInfo();
        attachInfo.size = attachment.size;
        attachInfo.contentType = AttachmentProvider.inferMimeType(attachment.fileName, attachment.mimeType);
        attachInfo.name = attachment.fileName;
        attachInfo.attachmentId = attachment.id;
        attachInfo.type = attachment.flags;
        // Event attachments keep their bytes, so openAttachment can hand them to the viewer
        // without a download.
        if (attachment.flags == 16) {
            attachInfo.content = attachment.contentBytes;
        }

        View view  = getActivity().getLayoutInflater().inflate(LayoutIds.message_view_attachment, null);

        TextView nameView = (TextView)view.findViewById(ViewIds.attachment_name);
        TextView sizeView = (TextView)view.findViewById(ViewIds.attachment_size);
        ProgressBar progressBar = (ProgressBar)view.findViewById(ViewIds.progress);
        ImageView imageView = (ImageView)view.findViewById(ViewIds.attachment_icon);
        Button openButton = (Button)view.findViewById(ViewIds.open);
        Button downloadButton = (Button)view.findViewById(ViewIds.upload);
        LinearLayout uploadButtonContainer = (LinearLayout)view.findViewById(ViewIds.upload_container);

        // The open button stays only when the inferred MIME type is in the viewable list and not
        // in the unviewable list.
        if (!MimeTypes.matches(attachInfo.contentType, Email.VIEWABLE_TYPES) || MimeTypes.matches(attachInfo.contentType, Email.UNVIEWABLE_TYPES)) {
            openButton.setVisibility(View.GONE);
        }

        // The upload row is offered only when the files extension is enabled and the attachment is
        // not an event.
        if (isFilesExtensionEnabled() && attachment.flags != 16) {
            uploadButtonContainer.setVisibility(View.VISIBLE);
            uploadButtonContainer.setOnClickListener(this);
        } else {
            uploadButtonContainer.setVisibility(View.GONE);
        }

        attachInfo.openButton = openButton;
        attachInfo.uploadButton = downloadButton;
        attachInfo.iconView = imageView;
        attachInfo.sizeView = sizeView;
        attachInfo.progressView = progressBar;

        view.setTag(attachInfo);
        openButton.setOnClickListener(this);
        openButton.setTag(attachInfo);
        downloadButton.setOnClickListener(this);
        downloadButton.setTag(attachInfo);
        nameView.setText(attachInfo.name);
        sizeView.setText(formatSize(attachInfo.size));
        Bitmap thumbnail = loadThumbnail(context, attachInfo);
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }

        view.setOnClickListener(this);
        attachmentsList.addView(view);

        //check for attachment already cached and have progress bar reflect that
        if(this.messageRegistry.isAttachmentCached(attachInfo.attachmentId, accountId)){
            attachInfo.setProgress(100);
        }
    }

    //simple check to see if the files extension is enabled
    private boolean isFilesExtensionEnabled() {
        // No policy means enabled. With a policy, the enabled value inside its box object decides,
        // and malformed JSON or a missing key counts as disabled; for example
        // {"box":{"enabled":false}} gives false.
        String filesJSON = PolicyStore.getPolicy(context, "com.ixrotix.extensions.files");
        boolean isEnabled = true;
        if (filesJSON != null) {
            isEnabled = false;
            try {
                isEnabled = new JSONObject(filesJSON).getJSONObject("box").getBoolean("enabled");
            } catch (JSONException e) { }
        }

        return isEnabled;
    }

    /**
     * Called when message loader has finished.
     */
    void onMessageLoaded(Message2 es, boolean cacheUsed) {
        // Takes the account from the loaded message, and the mailbox too when the arguments gave
        // none, then loads the mailbox if no message cursor exists yet. If the message came fresh
        // or its flagLoaded is 1, MessageDetailsTask loads the rest now. Otherwise the cached copy
        // stays shown, the full message is requested from the registry, and loadingMessageId
        // records which one is pending.
        message = es;
        accountId = es.accountKey;
        if (mailboxId == -1L) {
            mailboxId = es.mailboxKey;
        }
        if(messageCursor == null){
            loadMailbox();
        }

        bindHeader(es);
        showMessageDetails(es);

        if (!cacheUsed || es.flagLoaded == 1) {
            loadingMessageId = -1;
            messageDetailsTask = new MessageDetailsTask(this,es.id);
            messageDetailsTask.execute();
        } else {
            loadingMessageId = es.id;
            messageRegistry.loadMessageForView(es.id, messageObserver);
        }
    }

    private void showTitle(String title) {
        ((MessageListActivity)getActivity()).setTitleText(title);
    }

    /**
     * Serves both local messages and converted search results. When the sender's display name
     * equals the address, the address line shows a single space; with no parsable sender both
     * lines do. Importance 0 colours the subject as unread, 1 black and 2 as read; any other value
     * keeps the previous colour.
     */
    private void bindHeader(Message2 es){

        subjectView.setText(es.subject);

        MailAddress sender = MailAddress.parseFirst(es.fromList);
        if (sender != null) {
            String name = sender.getDisplayName();
            String email = sender.getAddress();
            fromView.setText(name);
            fromEmailView.setText(name.equals(email) ? " " : email);
        } else {
            fromView.setText(" ");
            fromEmailView.setText(" ");
        }

        dateView.setText(DateUtils.getRelativeTimeSpanString(context, es.timeStamp).toString());
        showRecipients(MailAddress.parseAll(es.toList), MailAddress.parseAll(es.ccList));

        boolean isStar = es.flagFavorite;
        starView.setImageDrawable(isStar ? starOnDrawable : starOffDrawable);
        // flag bit 4 shows the meeting controls
        meetingInfoView.setVisibility((es.flags & 4) !=0 ? View.VISIBLE:View.GONE);

        switch (es.importance) {
            case 0:
                subjectView.setTextColor(colorUnread);
                break;
            case 1:
                subjectView.setTextColor(Color.BLACK);
                break;
            case 2:
                subjectView.setTextColor(colorRead);
                break;
        }
    }

    /**
     * Builds one line such as "To: first, second  Cc: third", with bold labels and two spaces
     * before Cc. A list that formats to empty text is left out, so two empty lists give an empty
     * line.
     */
    private void showRecipients(MailAddress[] to, MailAddress[] cc) {
        Resources res = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String name = MailAddress.toFriendlyList(to);
        String ccName = MailAddress.toFriendlyList(cc);
        if (!TextUtils.isEmpty(name)) {
            ActivityUtils.appendBold(sb,  res.getString(StringIds.to_label));
            sb.append(" ");
            sb.append(name);
        }
        if (!TextUtils.isEmpty(ccName)) {
            sb.append("  ");
            ActivityUtils.appendBold(sb, res.getString(StringIds.cc_label));
            sb.append(" ");
            sb.append(ccName);
        }
        recipientsView.setText(sb);
    }

    /**
     * Called when the search result loader has finished.
     */
    void onSearchResultLoaded(SearchResult result) {
        // When no search cursor exists yet, the result's own search key starts SearchKeyTask. The
        // result is converted to a message once for the header and once for the details, and its
        // body is always treated as HTML.
        searchResult = result;
        if (searchCursor == null) {
            searchKey = result.searchKey;
            searchKeyTask = new SearchKeyTask(this, searchKey);
            searchKeyTask.execute();
        }

        bindHeader(result.toMessage());
        showMessageDetails(result.toMessage());
        loadBody(null, result.body);
    }

    /**
     * Passing the same time as start and end yields a single abbreviated date and time, and
     * fullView adds the year. The formatter writes straight into sb.
     */
    private String formatDateRange(long time, boolean fullView) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL |
                (fullView ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR);
        DateUtils.formatDateRange(context, formatter, time, time, flags);
        return sb.toString();
    }

    /**
     * Display the message body, either as HTML or as plain text with its web addresses linked.
     */
    void loadBody(String textContent, String htmlContent) {
        // Cleared first, so a plain-text body leaves htmlContent null; only an HTML body is kept
        // in it.
        this.htmlContent = null;
        String html;
        boolean hasImages;

        if (htmlContent == null) {
            StringBuffer buffer = new StringBuffer("<html><body>");
            if (textContent != null) {
                String text = HtmlText.fromText(textContent);
                Matcher webMatcher = Patterns.WEB_URL.matcher(text);
                while (webMatcher.find()) {
                    int start = webMatcher.start();
                    if (start == 0 || text.charAt(start - 1) != '@') {
                        String address = webMatcher.group();
                        Matcher protocolMatcher = httpPattern.matcher(address);
                        String link = protocolMatcher.find()
                                ? protocolMatcher.group().toLowerCase() + address.substring(protocolMatcher.end())
                                : "http://" + address;
                        // quoteReplacement stops any $ or backslash in the address from being read
                        // as a group reference. The "$0" replacement in the else branch puts the
                        // match back unchanged.
                        webMatcher.appendReplacement(buffer,
                                Matcher.quoteReplacement(String.format("<a href=\"%s\">%s</a>", link, address)));
                    } else {
                        webMatcher.appendReplacement(buffer, "$0");
                    }
                }
                webMatcher.appendTail(buffer);
            }
            html = buffer.append("</body></html>").toString();
            hasImages = false;
        } else {
            this.htmlContent = htmlContent;
            hasImages = imgTagPattern.matcher(htmlContent).find();
            html = htmlContent;
        }
        // Images are blocked only when the HTML has an img tag, the picture policy does not allow
        // them right now, and the user has not loaded them. For example, policy "wifi" on mobile
        // data with an img tag and pictureShown false blocks them; the same message on Wi-Fi does
        // not.
        imagesBlocked = hasImages && !isWifiOnly() && !pictureShown;
        if (imagesBlocked) {
            html = stripImageSources(html);
        }

        imagesNoticeView.setVisibility(imagesBlocked ? View.VISIBLE : View.GONE);

        if (webView == null) {
            createWebView();
        }
        // Network blocking is set to match imagesBlocked before the page loads, so stripped pages
        // load without network access and unblocked pages can fetch their images.
        webView.getSettings().setBlockNetworkLoads(imagesBlocked);
        webView.loadDataWithBaseURL("email://", html, "text/html", "utf-8", null);

        // The sender task is keyed by the local message id or, in server search mode, by the
        // search result id. message or searchResult must be set for the mode in use.
        senderTask = new SenderTask(this);
        if (!isServerSearch){
            senderTask.execute(message.id);
        } else {
            senderTask.execute(searchResult.id);
        }
    }

    private String stripImageSources(String htmlSource) {
        // Empties the double-quoted src value of each img tag, in any letter case, and keeps the
        // attributes written before it through group 1. For example, <img alt="x" src="a.png">
        // becomes <img alt="x" src="">.
        Pattern p = Pattern.compile("<(?i)img\\s+([^>]*)src=\"([^\">]+)\"");
        Matcher m = p.matcher(htmlSource);
        htmlSource = m.replaceAll("<img $1src=\"\"");
        return htmlSource;
    }

    private boolean isWifiOnly() {
        // Returns true when images may load right now. Policy "always" allows them; "wifi" allows
        // them only on an active Wi-Fi network; "never" and any other value do not. No active
        // network counts as not allowed.
        boolean loadImages = false;
        if (showPicturePolicy.equals("always")) {
            loadImages = true;
        } else if (showPicturePolicy.equals("wifi")) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    loadImages = info.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        }
        return loadImages;
    }

    /**
     * Called when an attachment has been loaded.
     */
    void onAttachmentLoaded(long attachmentId) {
        // Resolves the provider Uri first, then the flags set by the requester choose the action.
        // openAfterDownload uploads the file with a read grant. saveToStorage copies it into
        // external storage and reports the file name. Otherwise the file opens in the viewer with
        // its resolved MIME type.
        if (attachmentId == downloadingAttachmentId) {
            Attachment attachment = Attachment.load(context, attachmentId);
            Uri attUri = AttachmentProvider.getAttachmentUri(accountId, attachment.id);
            Uri resolvedUri = AttachmentProvider.resolveAttachmentUri(context.getContentResolver(), attUri);

            if (openAfterDownload) {
                Intent i = new Intent();
                i.setDataAndType(resolvedUri, context.getContentResolver().getType(resolvedUri));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.putExtra("filename", attachment.fileName);
                startFilesUploader(i, uploadFolderId);
            } else {
                EtpLog.debug("MessageView", "mLoadAttachmentSave: " + saveToStorage);
                if (saveToStorage) {
                    try {
                        // uniqueFile stops an existing file from being overwritten. An IOException
                        // while opening or copying shows the save-failed toast instead.
                        File file = uniqueFile(Environment.getExternalStorageDirectory(), attachment.fileName);
                        InputStream is = context.getContentResolver().openInputStream(resolvedUri);
                        OutputStream os = new FileOutputStream(file);
                        StreamUtils.copy(is, os);
                        os.flush();
                        os.close();
                        is.close();
                        String message = String.format(getString(StringIds.attachment_saved), file.getName());
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        new FileSaveTask(getActivity(), file, thumbnailUpdater);
                    } catch (IOException ioe) {
                        Toast.makeText(getActivity(), getString(StringIds.attachment_save_failed), Toast.LENGTH_LONG).show();
                    }
                } else {
                    String type = context.getContentResolver().getType(resolvedUri);
                    ViewableFile attFile = new ViewableFile(resolvedUri, attachment.fileName, attachment.size, type);
                    FileViewer.openFile(context, attFile, attachmentListener);
                }
            }
        }
    }

    private int getTextZoom() {
        // Converts the text_zoom setting into a percent scale for setInitialScale. For example,
        // density 2.0 with the default index 2 gives 2.0 × 1.0 × 100 = 200. A non-numeric setting
        // throws NumberFormatException, and an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        float density = context.getResources().getDisplayMetrics().density;
        String value = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.mail.text_zoom", "2");
        int index = Integer.parseInt(value);
        int zoom = (int) (density * textZoomScales[index] * 100.0f);
        return zoom;
    }

    final void reloadSender() {
        // Starts a new sender lookup from the current message's from list; without a message it
        // does nothing.
        if (message != null) {
            lookupAddress(message.fromList);
        }
    }

    /**
     * Start a lookup task for the sender's address.
     */
    private void lookupAddress(String from) {
        // Only the first parsable address is looked up, and nothing starts when it has no address
        // part. The task is stored so clearTasks can cancel it.
        MailAddress sender = MailAddress.parseFirst(from);
        if (sender != null) {
            String email = sender.getAddress();
            if (email != null) {
                addressLookupTask = new AddressLookupTask(this);
                addressLookupTask.execute(email);
            }
        }
    }

    private Bitmap loadPlaceholderBitmap(){
        // Decodes a new bitmap on each call; onCreateView calls it once for the photo and once for
        // the badge.
        return BitmapFactory.decodeResource(getResources(), DrawableIds.contact_placeholder, null);
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public static boolean isMapUrl(String url) {
        // A geo: prefix in any case counts as a map link; the URL must not be null. Otherwise only
        // http URLs match one of the two map-host patterns: a two or three letter domain, an
        // optional two-letter country part, then either a path or query start on the maps host, or
        // a /maps path on the www host.
        boolean isMapUrl;
        boolean canonicalForm = url.toLowerCase().startsWith("geo:");
        if (canonicalForm) {
            isMapUrl = true;
        } else {
            boolean maps1 = url.matches("http://maps\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?[/?].*");
            boolean maps2 = url.matches("http://www\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?/maps.*");
            isMapUrl = maps1 || maps2;
        }

        return isMapUrl;
    }

    @Override
    public void onMessageSelected(MailAddress selected) {
        // Cancels any previous contact info task before starting one for the selected address, so
        // the field always refers to the newest lookup.
        if (contactInfoTask != null) {
            ActivityUtils.cancelTask(contactInfoTask);
        }
        contactInfoTask = new ContactInfoTask(this, selected);
        contactInfoTask.execute();
    }

    private void composeToAddress(String emailAddress) {
        // The address is URI-encoded after the mailto prefix, and the intent names this app's
        // compose activity directly.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Email.MAILTO_PREFIX + Uri.encode(emailAddress)));
        intent.setClassName(context, "com.ixrotix.app.email.activity.MessageCompose");
        startActivity(intent);
    }

    private void filterContacts(MailAddress selected) {
        // Opens a contact search filtered by the bare address of the selected recipient.
        Intent intent = new Intent("etp.com.android.contacts.action.FILTER_GAL_CONTACTS");
        intent.putExtra("etp.com.android.contacts.extra.FILTER_TEXT", selected.getAddress());
        startActivity(intent);
    }

    void goBack(){
        // Does nothing once the fragment is detached; otherwise it behaves like pressing Back in
        // the hosting activity.
        if (getActivity() != null) {
            ((MessageListActivity)getActivity()).onBackPressed();
        }
    }

    final boolean isSingleMessageMode(){
        // Reads as: no activity, or no context, or neither the conversation nor the message view
        // is shown, because && binds tighter than ||. handleMenuItem uses it to skip the search
        // request.
        return getSupportActivity() == null || context == null || !((MessageListActivity)getActivity()).isConversationShown() && !((MessageListActivity)getActivity()).isMessageViewShown();
    }

    /**
     * Part of the controller interface; here it starts a forward of the current message with the
     * given tracking flag.
     */
    @Override
    public void setDeleted(boolean tracking) {
        forwardMessage(tracking);
    }

    /**
     * Starts a reply to the sender of the current message with the given tracking flag.
     */
    @Override
    public void setFlagged(boolean tracking) {
        composeReplyMessage(tracking);
    }

    /**
     * Starts a reply to all recipients of the current message with the given tracking flag.
     */
    @Override
    public void setRead(boolean tracking) {
        replyAllMessage(tracking);
    }

    /**
     * Passes mailboxType on as the destination mailbox id, so moveMessage either moves or deletes
     * the current message.
     */
    @Override
    public void selectMessage(long mailboxType, boolean isDeletion){
        moveMessage(mailboxType, isDeletion);
    }

    /**
     * Deletes the current message from its mailbox through deleteCurrentMessage.
     */
    @Override
    public void reloadMessage(){
        deleteCurrentMessage();
    }

    @Override
    public void refresh() {
        // readOnHold is set on every refresh. When a message is loaded, its subject becomes the
        // activity title and the message is marked read.
        readOnHold = true;

        if (message != null) {
            showTitle(message.subject);
            markReadIfNeeded();
        }
    }

    /**
     * Mark the message as read, if it isn't already
     */
    final void markReadIfNeeded() {
        // message.id is copied into messageId first because setRead2 writes the read flag under
        // messageId, so the update targets the loaded message.
        if (message != null && !message.flagRead) {
            if (message != null) {
                messageId = message.id;
            }
            setRead2(true);
        }
    }

    /** The hosting activity, as the ActionBarSherlock 3.x fragment API named it. */
    MessageListActivity getSupportActivity() {
        return (MessageListActivity) getActivity();
    }
}
