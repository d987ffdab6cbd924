/*
 * Shows the messages or conversations of a mailbox in a refreshable list. It picks one of six list
 * modes from the launching intent and the threading setting, opens items on click, and lets
 * several items be checked for bulk actions or one item be acted on from a context menu.
 * onActivityCreated reads the intent, binds the views and starts the tasks that resolve the
 * mailbox, query the list and choose the footer. onResume starts sync or conversation loading,
 * re-reads the settings and restores the scroll position, and onPause stops every task again
 * through cancelTasks. The fields mailboxId, accountId, mailboxType, listMode and the selectedIds
 * set are shared by nearly all methods and decide which queries, menus, buttons and footer appear.
 * Static helpers build the intents that open this list for an account, a mailbox, a mailbox type
 * or a conversation.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.AnimRes;
import com.ixrotix.app.email.ArrayRes;
import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.MenuIds;
import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.PluralsRes;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.SyncCapability;
import com.ixrotix.app.email.ViewIds;
import com.ixrotix.app.email.activity.setup.AccountSettings;
import com.ixrotix.app.email.provider.Conversation;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.SearchResult;
import com.ixrotix.app.exchange.ExchangeUtils;
import com.ixrotix.widget.ButtonTouchListener;

import ixrotix.app.NotificationManager;
import ixrotix.app.RefreshableListView;
import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.SettingsStore;
import ixrotix.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own listener for button clicks, long clicks, list item clicks and the bulk bar's
 * expand animation, so each handler tells its cases apart by view id or by comparing against the
 * footer view.
 */
public class MessageListFragment extends ListFragment implements View.OnClickListener, View.OnLongClickListener,
        Animation.AnimationListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Static, so it outlives the fragment instance: startLocalSearch stores the current activity
     * here only when this list is itself a search, and a later local search (mode 5) calls finish
     * on it, so the earlier search screen is closed when a new one opens.
     */
    private static Activity        searchActivity            = null;
    public static final String []  MAILBOX_ID_PROJECTION     = new String []{"_id", "type", "flagVisible"};
    static final String []         ACCOUNT_PROJECTION        = new String []{"displayName", "accountKey", "type", "unreadCount"};
    private static final String [] DISPLAY_NAME_PROJECTION   = new String []{"displayName"};
    private static final String [] FLAGS_PROJECTION          = new String []{"flags"};
    /**
     * In this array index 3 is displayName, 4 subject, 6 flagRead and 7 flagFavorite; these are
     * the positions that the header title, the sender search and the read and favorite toggles
     * read from the adapter cursor outside conversation mode.
     */
    static final String []         MESSAGE_PROJECTION        = new String []{"_id", "mailboxKey", "accountKey",
            "displayName", "subject", "timeStamp", "flagRead", "flagFavorite", "flagAttachment", "flags", "snippet",
            "importance", "reply_status"};
    /**
     * In this array index 1 is subject, 4 displayName, 6 flagFavoriteCount, 10 messageCount, 12
     * unreadCount and 13 latestMsgId; conversation mode (3) reads these positions for the menu
     * title, the sender search, the toggles, anySelectedMatch and the latest message id.
     */
    static final String []         CONVERSATION_PROJECTION   = new String []{"_id", "subject", "snippet", "fromList",
            "displayName", "timestamp", "flagFavoriteCount", "flagAttachmentCount", "flagInviteCount", "flags",
            "messageCount", "mailboxKey", "unreadCount", "latestMsgId", "importantMailCount", "replyStatus"};
    /**
     * Keeps the same 13 positions as MESSAGE_PROJECTION, with the SQL literals -1, 1 and 0 in the
     * slots of mailboxKey, accountKey and flagFavorite, so code that reads message columns by
     * index finds a value in each position.
     */
    static final String []         SEARCH_PROJECTION         = new String []{"_id", "-1", "1", "displayName", "subject",
            "timestamp", "flagRead", "0", "flagAttachment", "flags", "snippet", "importance", "reply_status"};
    static final String []         ACCOUNT_TYPE_PROJECTION   = new String []{"accountKey", "type"};
    View                           placeholderView;
    String                         searchSubject;
    String                         searchFrom;
    long                           accountId;
    private int                    mailboxType;
    private boolean                accountAllowsMove;
    String                         searchKey;
    private boolean                accountSyncing;
    /**
     * 0 means no footer; 1 to 5 choose both the footer text in updateFooterText and the click
     * action in onFooterClicked: 1 checkMailbox, 2 refreshNavigation, 3 refreshMailbox, 4
     * searchOnServer and 5 reportSearchCount.
     */
    int                            footerMode;
    MessageListAdapter             listAdapter;
    FooterStatusController         statusController;
    EmailInitializer               emailController;
    MessageStateListener           mailboxListener;
    private ImageButton            backButton;
    private ImageButton            composeButton;
    TextView                       searchTitleView;
    private TextView               mailboxNameView;
    TextView                       mailboxSwitchView;
    TextView                       statusView;
    ProgressBar                    progressBar;
    private ImageButton            searchButton;
    ContentResolver                contentResolver;
    long                           mailboxId;
    ArrayList                      mailboxIds;
    private ArrayList              mailboxNames;
    ArrayAdapter                   mailboxSpinnerAdapter;
    MessageListQueryTask           messageListTask;
    OpenAccountTask                mailboxResolveTask;
    MailboxInfoTask                mailboxInfoTask;
    ConversationLoadTask           conversationTask;
    MailboxSyncTask                syncTask;
    private FooterLoadTask         footerTask;
    StatusLoadTask                 statusTask;
    /**
     * Holds Long row ids of the checked items. onItemLongClick adds the item's k in mode 3 and its
     * a otherwise, selectAll adds adapter ids, and onSaveInstanceState writes the set out as a
     * long array that onActivityCreated reads back.
     */
    private HashSet                selectedIds;
    // 1 and 2: messages, 3: conversations, 4: a single conversation, 5: local search, 6: server search
    int                            listMode;
    int                            lastListMode;
    SharedPreferences              preferences;
    Context                        appContext;
    MessageListActivity            hostActivity;
    TextView                       mailboxTitleView;
    RefreshableListView            listView;
    View                           bulkActionBar;
    private ImageView              readButton;
    private ImageView              unreadButton;
    private ImageView              favoriteButton;
    private ImageView              unfavoriteButton;
    private ImageView              moveButton;
    private ImageView              deleteButton;
    private ImageView              archiveButton;
    private ImageView              junkButton;
    private View                   footerView;
    private TextView               footerText;
    View                           footerProgressView;
    TextView                       emptyTextView;
    TextView                       sortLabel;

    /**
     * Stays -1 except in mode 4, where onActivityCreated insists on a real id from the intent;
     * openMessage then appends it as a conversationId filter.
     */
    long                           conversationId            = -1;
    boolean                        isSearch                  = false;
    /**
     * Three states: autoRefreshIfNeeded treats null the same as false and only skips the first
     * automatic check when this is true.
     */
    Boolean                        conversationLoaded        = null;

    /**
     * Pixel offset of the remembered row's top edge from the top of the list; it is applied
     * together with savedPosition by restoreScrollPosition.
     */
    private int                    savedScrollTop            = 0;
    /**
     * -1 means there is nothing to restore; restoreScrollPosition resets it to -1 after it has
     * applied it once.
     */
    private int                    savedPosition             = -1;
    /**
     * Set on a long click from the pressed row's bottom edge; restoreSelectionAfterAnimation
     * compares it with the list height to see if the bulk bar now covers that row.
     */
    int                            selectedItemBottom        = 0;
    int                            selectedListPosition      = -1;
    int                            selectedItemHeight        = -1;
    /**
     * Set in onActivityCreated and cleared by the first autoRefreshIfNeeded call that finds a
     * loaded cursor, so the automatic mailbox check runs at most once per fragment.
     */
    private boolean                needsInitialSync          = false;

    /**
     * Filled in onResume from the text preview setting, with "2" used when the setting is absent.
     */
    int                            textPreviewLines          = -1;
    boolean                        searchFinished            = false;

    /**
     * checkMailbox sets this to true right before passing it to emailController; onPause writes
     * false.
     */
    boolean                        paused                    = false;

    /**
     * openMessage hands a new MailFilter built from this object, turned into a string, to
     * openMessageView outside conversation mode.
     */
    MailFilter                     searchCriteria            = new MailFilter();

    /**
     * Takes the value of accountSyncing in onActivityCreated; false hides the move button at that
     * point and removes both move entries from item context menus.
     */
    private boolean                canMoveMessages           = true;

    private Intent                 intent;

    /**
     * Keeps the launching intent rather than reading the host activity's; onActivityCreated and
     * loadMailboxFromIntent take their extras from it, and the system-search branch writes mailbox
     * extras back into this same object.
     */
    public MessageListFragment(Intent intent) {
        this.intent = intent;
    }

    /**
     * Only the mailbox extra is set: the -1 account id and -1 type make createIntent leave those
     * extras out.
     */
    public static void openAccount(Context context, long mailboxId) {
        context.startActivity(createIntent(context, -1, mailboxId, -1, 0));
    }

    /**
     * Passing -1 as the mailbox id leaves that extra out, so loadMailboxFromIntent resolves the
     * mailbox from the account and type instead.
     */
    public static void openMailboxWithType(Context context, long accountId, int mailboxType) {
        context.startActivity(createIntent(context, accountId, -1, mailboxType, 0));
    }

    public static void openAccountUri(Context context, String accountUri) {
        // A type of 0 is written as an extra, since createIntent only skips -1; the account comes
        // from the data URI that EmailContent.Account.g builds from the string.
        Intent i = createIntent(context, -1, -1, 0, 0);
        i.setData(EmailContent.Account.g(accountUri));
        context.startActivity(i);
    }

    /**
     * Each id of -1 leaves its extra out, and a conversation id above 0 adds the id together with
     * mode 4. For example (ctx, 7, -1, 0, 0) gives the account extra 7 and the type extra 0 only.
     * FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing MessageListActivity in the
     * task and reuses it.
     */
    public static Intent createIntent(Context context, long accountId, long mailboxId, int mailboxType,
            long conversationId) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (accountId != -1) {
            intent.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
        }

        if (mailboxId != -1) {
            intent.putExtra("com.ixrotix.app.email.activity.MAILBOX_ID", mailboxId);
        }

        if (mailboxType != -1) {
            intent.putExtra("com.ixrotix.app.email.activity.MAILBOX_TYPE", mailboxType);
        }

        if (conversationId > 0) {
            intent.putExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", conversationId);
            intent.putExtra("com.ixrotix.app.email.MessageList_MODE", 4);
        }

        return intent;
    }

    public static Intent createIntentForAccount(Context context, EmailContent.Account account, int mailboxType) {
        Intent intent = createIntent(context, -1, -1, mailboxType, 0);
        // The account is carried as the intent data, which loadMailboxFromIntent turns back into
        // an id through EmailContent.Account.a.
        intent.setData(account.q());
        return intent;
    }

    public static MessageListFragment newInstance(Intent intent) {
        return new MessageListFragment(intent);
    }

    private Intent getIntentField() {
        return intent;
    }

    /**
     * Inflates the message list layout.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup layoutRoot, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(LayoutIds.y, layoutRoot, false);
    }

    /**
     * Sets up the list mode, the views and the restored selection once the hosting activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        emailController = EmailInitializer.a(getActivity().getApplication());

        Intent intent = getIntentField();

        // The mode extra is only a starting value: the branches below replace it unless it is 4
        // and no search flag is set.
        listMode = intent.getIntExtra("com.ixrotix.app.email.MessageList_MODE", 0);

        // A server search flag wins over a system search action or the local search flag, which in
        // turn win over mode 4.
        if (intent.getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_SERVER", false)) {
            listMode = 6;
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())
                || intent.getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_LOCAL", false)) {
            listMode = 5;
        } else if (listMode == 4) {
            // A missing conversation extra reads as -1 and ends setup with a RuntimeException,
            // since mode 4 cannot show anything without it.
            conversationId = getIntentField().getLongExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", -1);
            if (conversationId == -1) {
                throw new RuntimeException("Invalid conversation id!");
            }
        } else {
            // The setting is stored as a string, and any value other than "true" gives the
            // unthreaded message mode 1; the default "true" gives conversation mode 3.
            boolean threaded = SettingsStore
                    .a(getActivity(), "com.ixrotix.app.etpsettings.mail.email_thread", "true")
                    .equals("true");
            if (!threaded) {
                listMode = 1;
            } else {
                listMode = 3;
            }
        }
        appContext = getActivity();
        // The cast means this fragment only works inside a MessageListActivity; any other host
        // throws ClassCastException here.
        hostActivity = (MessageListActivity) getActivity();

        selectedIds = new HashSet();
        statusController = new FooterStatusController(this);

        mailboxListener = new MessageStateListener(this);

        // Arms the one automatic mailbox check that autoRefreshIfNeeded performs once a cursor is
        // loaded.
        needsInitialSync = true;

        // The layout must use a RefreshableListView as the list, or this cast fails.
        listView = (RefreshableListView) getListView();

        View root = getView();
        bulkActionBar = root.findViewById(ViewIds.aZ);
        readButton = (ImageView) root.findViewById(ViewIds.aa);
        unreadButton = (ImageView) root.findViewById(ViewIds.ac);
        favoriteButton = (ImageView) root.findViewById(ViewIds.U);
        unfavoriteButton = (ImageView) root.findViewById(ViewIds.ab);
        moveButton = (ImageView) root.findViewById(ViewIds.Z);
        deleteButton = (ImageView) root.findViewById(ViewIds.X);
        archiveButton = (ImageView) root.findViewById(ViewIds.W);
        junkButton = (ImageView) root.findViewById(ViewIds.Y);
        mailboxTitleView = (TextView) root.findViewById(ViewIds.cL);
        emptyTextView = (TextView) root.findViewById(ViewIds.am);
        sortLabel = (TextView) root.findViewById(ViewIds.aS);
        sortLabel.setOnClickListener(this);

        // The search header (back, compose, search buttons, title, status and progress views) is
        // inflated from a ViewStub only in the two search modes, so these fields stay null in
        // modes 1 to 4 and code that touches them outside search mode must check for null.
        if (listMode == 6 || listMode == 5) {
            ((ViewStub) ViewFinder.findView(getView(), ViewIds.bq)).inflate();
            backButton = (ImageButton) root.findViewById(ViewIds.cM);
            backButton.setOnClickListener(this);
            backButton.setOnTouchListener(new ButtonTouchListener(getActivity(), backButton));
            composeButton = (ImageButton) root.findViewById(ViewIds.cN);
            composeButton.setOnClickListener(this);
            composeButton.setOnTouchListener(new ButtonTouchListener(getActivity(), composeButton));
            searchTitleView = (TextView) root.findViewById(ViewIds.cO);
            mailboxNameView = (TextView) root.findViewById(ViewIds.cK);
            mailboxSwitchView = (TextView) root.findViewById(ViewIds.cV);
            statusView = (TextView) root.findViewById(ViewIds.cF);
            progressBar = (ProgressBar) root.findViewById(ViewIds.cP);
            searchButton = (ImageButton) root.findViewById(ViewIds.cQ);
            searchButton.setOnClickListener(this);
            searchButton.setOnTouchListener(new ButtonTouchListener(getActivity(), searchButton));
        }

        // Every bulk action button routes clicks and long clicks to this fragment: onClick runs
        // the action and onLongClick shows a short label toast.
        readButton.setOnClickListener(this);
        unreadButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        unfavoriteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        archiveButton.setOnClickListener(this);
        junkButton.setOnClickListener(this);
        readButton.setOnLongClickListener(this);
        unreadButton.setOnLongClickListener(this);
        favoriteButton.setOnLongClickListener(this);
        unfavoriteButton.setOnLongClickListener(this);
        moveButton.setOnLongClickListener(this);
        deleteButton.setOnLongClickListener(this);
        archiveButton.setOnLongClickListener(this);
        junkButton.setOnLongClickListener(this);
        readButton.setOnTouchListener(new ButtonTouchListener(getActivity(), readButton));
        unreadButton.setOnTouchListener(new ButtonTouchListener(getActivity(), unreadButton));
        favoriteButton.setOnTouchListener(new ButtonTouchListener(getActivity(), favoriteButton));
        unfavoriteButton.setOnTouchListener(new ButtonTouchListener(getActivity(), unfavoriteButton));
        moveButton.setOnTouchListener(new ButtonTouchListener(getActivity(), moveButton));
        deleteButton.setOnTouchListener(new ButtonTouchListener(getActivity(), deleteButton));
        archiveButton.setOnTouchListener(new ButtonTouchListener(getActivity(), archiveButton));
        junkButton.setOnTouchListener(new ButtonTouchListener(getActivity(), junkButton));

        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        listView.setItemsCanFocus(false);
        // The adapter keeps a reference to this fragment; setListAdapter is called again in
        // showFooter after a footer view is added.
        listAdapter = new MessageListAdapter(this, getActivity());
        setListAdapter(listAdapter);

        contentResolver = getActivity().getContentResolver();

        // The list's account, as loadMailboxFromIntent reads it further down. A system search's
        // account reaches the intent only below, so it takes the default account, which the
        // mail icon opens.
        long listAccountId = intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID",
                EmailContent.Account.getDefaultAccountId(getActivity()));
        // accountSyncing later decides whether a local search offers the server search footer
        // (mode 4 footer in startLoading), and it also seeds canMoveMessages.
        accountSyncing = EmailContent.Account.b(getActivity(), listAccountId);

        canMoveMessages = accountSyncing;
        if (!canMoveMessages) {
            moveButton.setVisibility(View.GONE);
        }

        // A server search uses one key for both sender and subject, and needs an account id in the
        // intent; -1 is passed on when it is missing.
        if (listMode == 6) {
            isSearch = true;
            searchKey = intent
                    .getStringExtra("com.ixrotix.app.email.activity.SEARCH_SEARCH_KEY");
            searchFrom = searchKey;
            searchSubject = searchKey;
            long smAccountId = intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", -1);

            // The title resource is a format string that receives the search key, shown both in
            // the search header and as the activity title.
            searchTitleView
                    .setText(String.format(getResources().getString(StringIds.ck),
                            searchKey));
            hostActivity
                    .setTitleText(String
                            .format(getResources().getString(StringIds.ck),
                                    searchKey));

            // The fragment's hashCode is passed here and again in reportSearchCount, and it is
            // handed to opened results as the session key in onItemClick, which ties all three to
            // the same search run; reportSearchCount passes the list count in the slot where 0
            // goes here.
            emailController.a(hashCode(), searchKey, -1L, 0, smAccountId);

        } else if (listMode == 5) {
            isSearch = true;

            // Closes the previous search list remembered by startLocalSearch before this one takes
            // over.
            if (searchActivity != null) {
                searchActivity.finish();
            }

            // These buttons exist because the search stub was inflated above for mode 5.
            composeButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);

            // A specific search is the one that searchFromOrSubject builds: the sender and subject
            // come in separate extras and the sender doubles as the key.
            if (intent.getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_SPECIFIC", false)) {
                searchFrom = intent.getStringExtra("com.ixrotix.app.email.activity.SEARCH_FROM");
                searchSubject = intent.getStringExtra("com.ixrotix.app.email.activity.SEARCH_SUBJECT");
                searchKey = searchFrom;
            } else {
                // For a system search the query text comes in the "query" extra, and the app data
                // bundle that startLocalSearch passed carries the account, mailbox and type. They
                // are copied into the intent so that loadMailboxFromIntent below can read them;
                // without app data, searchFrom and searchSubject stay null.
                searchKey = intent.getStringExtra("query");
                Bundle appData = getIntentField().getBundleExtra(
                        SearchManager.APP_DATA);
                if (appData != null) {
                    intent.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID",
                            appData.getLong("com.ixrotix.app.email.activity._ACCOUNT_ID"));
                    intent.putExtra("com.ixrotix.app.email.activity.MAILBOX_ID",
                            appData.getLong("com.ixrotix.app.email.activity.MAILBOX_ID"));
                    intent.putExtra("com.ixrotix.app.email.activity.MAILBOX_TYPE",
                            appData.getInt("com.ixrotix.app.email.activity.MAILBOX_TYPE"));
                    intent.putExtra("com.ixrotix.app.email.activity.SEARCH_LOCAL", true);
                    intent.putExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", -1L);
                    searchFrom = searchKey;
                    searchSubject = searchKey;
                }
            }
        } else if (listMode == 4) {
            // A single conversation's list cannot be pulled to refresh.
            listView.setPullEnabled(false);
        }

        preferences = new SecureSharedPreferences(getActivity()
                .getApplicationContext(), "preferences", Context.MODE_PRIVATE);

        // A server search never resolves a mailbox, so mailboxId and accountId keep their field
        // default of 0 in mode 6 and the button layout is left as it is.
        if (listMode != 6) {
            loadMailboxFromIntent(intent);
            updateButtons();
        }

        if (isSearch) {
            // standard navigation mode; show custom view, home and home-as-up
            getSupportActivity().getSupportActionBar().setNavigationMode(0);
            getSupportActivity().getSupportActionBar().setDisplayOptions(22);
            hostActivity.setTitleText("");
        }

        onListLoaded(listMode == 4);

        // A pull on the list is handled by RefreshAction, which is given this fragment.
        listView.setRefreshListener(new RefreshAction(this));

        // Restoring only happens when the checked-items key was saved; the saved position and
        // offset are applied later by restoreScrollPosition in onResume, while the ids go straight
        // back into the selection.
        if (savedInstanceState != null
                && savedInstanceState
                .containsKey("com.ixrotix.app.email.activity.MessageList.checkedItems")) {
            savedScrollTop = savedInstanceState.getInt(
                    "com.ixrotix.app.email.activity.MessageList.selectedItemTop", 0);
            savedPosition = savedInstanceState.getInt(
                    "com.ixrotix.app.email.activity.MessageList.selectedPosition", -1);
            Set selItems = getSelectedIds();
            for (long id : savedInstanceState.getLongArray("com.ixrotix.app.email.activity.MessageList.checkedItems")) {
                selItems.add(Long.valueOf(id));
            }
        }
    }

    /**
     * Reads the sync time of the current mailbox only: the selection matches its _id and further
     * requires a visible mailbox with type below 64 and not 3, 4 or 6. If no row matches or the
     * time is 0 the result is an empty string, otherwise the formatted time goes into the
     * StringIds.cG text.
     */
    final String getLastSyncText() {
        long time = 0L;
        // sync time
        final String messageServers =
                "accountKey=? AND _id== " + mailboxId
                        + " AND type<64 AND type not in (4,3,6)  AND flagVisible=1";

        final Cursor mailboxes =
                getActivity().getContentResolver().query(Mailbox.CONTENT_URI,
                        new String [] {"syncTime"},
                        messageServers, new String[] {String
                                .valueOf(accountId)}, "syncTime");

        if (mailboxes != null) {
            try {
                if (mailboxes.moveToFirst()) {
                    time = mailboxes.getLong(0);
                }
            } finally {
                mailboxes.close();
            }
        }

        return time > 0 ? appContext.getString(StringIds.cG,
                TimeFormatUtil.formatTime(time))
                : "";
    }

    private void onListLoaded(boolean initial) {
    }

    void showMoveDialog(final Set ids, final boolean isConversation) {
        // Offers every visible mailbox of the account except the current one, types 3, 4, 5, 6 and
        // any type of 64 or more, sorted by type and then name.
        String sel = "accountKey=? AND _id!= " + mailboxId
                + " AND type<64 AND type not in (4,3,5,6)  AND flagVisible=1";

        ContentResolver res = getActivity().getContentResolver();
        Cursor mailboxes = res.query(
                Mailbox.CONTENT_URI,
                new String [] {"_id", "displayName", "type", "parentServerId"}, sel, new String[] {String
                .valueOf(accountId)}, "type,displayName");

        ArrayList<String> mailboxTitles = new ArrayList<String>();
        Map<String, Long> mailboxIds = new HashMap<String, Long>();

        try {
            while (mailboxes.moveToNext()) {
                int mailboxType = mailboxes.getInt(2);
                // A type with a known display name uses it; other mailboxes are named by their
                // displayName, prefixed with the folder path that buildFolderPath builds from
                // parentServerId when that column is not empty.
                String mailboxName = MailboxTypeNames.a(getActivity()).a(mailboxType);
                if (mailboxName == null) {
                    mailboxName = !TextUtils.isEmpty(mailboxes.getString(3)) ? hostActivity.buildFolderPath(res,
                            mailboxes.getString(3), accountId) + mailboxes.getString(1)
                            : mailboxes.getString(1);
                }
                mailboxTitles.add(mailboxName);
                // The map lets the dialog listener turn the chosen title back into a mailbox id,
                // since the dialog only shows the titles.
                mailboxIds.put(mailboxName, mailboxes.getLong(0));
            }
        } finally {
            mailboxes.close();
        }

        // With no target mailbox there is nothing to choose, so a short toast replaces the dialog.
        if (mailboxTitles.isEmpty()) {
            Toast.makeText(getActivity(), StringIds.bL,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Titles are ordered case-insensitively by StringIgnoreCaseComparator, so the dialog order
        // can differ from the query's type order.
        Collections.sort(mailboxTitles, new StringIgnoreCaseComparator(this));
        CharSequence[] items = mailboxTitles.toArray(new CharSequence[mailboxTitles.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringIds.bM).setCancelable(true)
                .setNegativeButton(StringIds.aF, new CancelDialogListener(this))
                .setItems(items, new MultiChoiceAccountListener(this, ids, mailboxIds, items, isConversation));
        AlertDialog alert = builder.create();
        alert.show();
    }

    final ArrayAdapter createMailboxAdapter() {
        // In SQL, AND binds tighter than OR, so this reads accountKey=? AND ((_id = current AND
        // type<64) OR (type in 0,3,4,5,6 AND flagVisible=1)): the current mailbox plus the visible
        // mailboxes of those types in the account.
        String sel = "accountKey=? AND (_id in (" + mailboxId
                + ")  AND type<64 OR type in (0,4,3,5,6)  AND flagVisible=1)";
        Cursor mailboxesCursor = getActivity().getContentResolver().query(
                Mailbox.CONTENT_URI,
                new String [] {"_id", "displayName", "unreadCount", "type", "syncInterval"},
                        sel,
                        new String[] {String.valueOf(accountId)},
                        "type,displayName");

        ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> unreadCounts = new ArrayList<Integer>();

        try {
            while (mailboxesCursor.moveToNext()) {
                ids.add(mailboxesCursor.getLong(0));
                // The unread count is read as a string so that NULL gives 0 instead of failing; a
                // non-numeric value would make Integer.valueOf throw.
                String unreadCountString = mailboxesCursor.getString(2);
                int unreadCount = 0;
                if (unreadCountString != null) {
                    unreadCount = Integer.valueOf(unreadCountString);
                }
                unreadCounts.add(unreadCount);
                int mailboxType = mailboxesCursor.getInt(3);
                String mailboxName = MailboxTypeNames.a(getActivity()).a(mailboxType);
                if (mailboxName == null) {
                    mailboxName = mailboxesCursor.getString(1);
                }
                // Mailboxes with unread mail show the count in brackets, e.g. "Inbox (3)"; a count
                // of 0 shows the bare name.
                if (unreadCount >= 1) {
                    names.add(mailboxName + " (" + unreadCount + ")");
                } else {
                    names.add(mailboxName);
                }
            }

        } finally {
            mailboxesCursor.close();
        }

        // Replaces the shared fields that selectNavigationItem reads; position i of mailboxNames
        // matches position i of mailboxIds for every queried row.
        mailboxIds = new ArrayList<Long>();
        mailboxNames = new ArrayList<String>();

        for (int i = 0; i < ids.size(); i++) {
            mailboxIds.add(ids.get(i));
            mailboxNames.add(names.get(i));
        }
        // One extra trailing entry with StringIds.t is added to the names only, so the last
        // spinner position has no mailbox id in mailboxIds.
        mailboxNames.add(appContext.getString(StringIds.t));

        for (int i = 0; i < ids.size(); i++) {
            mailboxNames.set(mailboxIds.indexOf(ids.get(i)), names.get(i));
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, mailboxNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Creates the dialog for the given id: 13 is the sort choice dialog, the others are
     * progress dialogs. Unknown ids give null.
     */
    protected Dialog createDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progress;
        switch (id) {
            case 13:
                // The sort dialog takes its choices from ArrayRes.m and opens with index 0
                // checked, whatever sort is in use.
                String[] sortChoices = getResources().getStringArray(ArrayRes.m);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.co).setCancelable(true)
                        .setNegativeButton(StringIds.aF, new CancelDialogListener2(this))
                        .setSingleChoiceItems(sortChoices, 0, new AccountChoiceListener(this, sortChoices));
                dialog = builder.create();
                break;
            case 14:
                // Each progress dialog is a spinner that cannot be cancelled, so a back press does
                // not dismiss it while its work runs; the cases differ only in the message text.
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.j));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 15:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.k));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 16:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.h));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 17:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.i));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 18:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.p));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 19:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.q));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 10:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.aK));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 11:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.bN));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
            case 12:
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(StringIds.aE));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                dialog = progress;
                break;
        }
        return dialog;
    }

    private void loadMailboxFromIntent(Intent intent) {
        // Both ids come from the extras first; the branches below decide whether the mailbox is
        // known or must be resolved from the account.
        mailboxId = intent.getLongExtra("com.ixrotix.app.email.activity.MAILBOX_ID", -1);
        accountId = intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", -1);
        // Computed for the extra's account id, which can differ from the account used for
        // accountSyncing in onActivityCreated; updateStatus reads this one.
        accountAllowsMove = EmailContent.Account.b(getActivity(), accountId);
        if (mailboxId != -1) {
            mailboxInfoTask = new MailboxInfoTask(this, mailboxId);
            mailboxInfoTask.execute();
            // The mailbox's l is read synchronously here so that the mode can be adjusted before
            // the list query starts.
            mailboxType = Mailbox.a(getActivity(), mailboxId).l;
            // A threaded list of a type-4 mailbox falls back to mode 2, which refreshListMode
            // never changes back.
            if (listMode == 3 && mailboxType == 4) {
                listMode = 2;
            }
            messageListTask = new MessageListQueryTask(this, mailboxId, -1L);
            messageListTask.execute();

            // A server search loads no footer from here.
            if (!getIntentField().getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_SERVER", false)) {
                startLoading(mailboxId,
                        intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", -1), -1);
            }
        } else {
            // Without a mailbox id the type extra defaults to 0 and the mailbox is resolved by
            // OpenAccountTask.
            int mailboxType = intent.getIntExtra("com.ixrotix.app.email.activity.MAILBOX_TYPE", 0);

            this.mailboxType = mailboxType;

            Uri accountUri = intent.getData();
            // This local accountId shadows the field, which keeps the value read from the extra
            // above.
            long accountId = accountUri == null ? -1 : EmailContent.Account.a(getActivity(), accountUri);

            if (accountId != -1) {
                // The last argument tells OpenAccountTask where the account came from: false when
                // it was resolved from the data URI, true when it came from the extra.
                mailboxResolveTask = new OpenAccountTask(this, accountId, mailboxType, false);
                mailboxResolveTask.execute();
            } else {
                accountId = intent.getLongExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", -1);
                mailboxResolveTask = new OpenAccountTask(this, accountId, mailboxType, true);
                mailboxResolveTask.execute();
            }

            if (!getIntentField().getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_SERVER", false)) {
                // Passes -1 as the mailbox so startLoading chooses the footer from the account and
                // type.
                startLoading(-1, accountId, mailboxType);
            }
        }
    }

    /**
     * Clears the paused flag and cancels the running background tasks.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = false;
        // cancelTasks also nulls each task field, so onResume and switchMailbox create new tasks
        // instead of reusing finished ones.
        cancelTasks();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes mailboxListener to emailController.b; onResume passes the same listener to
        // emailController.a, so the two calls pair up over the time the list is visible.
        emailController.b(mailboxListener);
    }

    /**
     * Releases the cursor of the list adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // CursorAdapter.changeCursor closes the old cursor, so the loaded rows are released with
        // the view.
        listAdapter.changeCursor(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each task field is passed to ActivityUtils.a and then set to null, in the same way for all
     * seven task fields.
     */
    void cancelTasks() {
        ActivityUtils.a(messageListTask);
        messageListTask = null;
        ActivityUtils.a(mailboxResolveTask);
        mailboxResolveTask = null;
        ActivityUtils.a(mailboxInfoTask);
        mailboxInfoTask = null;
        ActivityUtils.a(footerTask);
        footerTask = null;
        ActivityUtils.a(conversationTask);
        conversationTask = null;
        ActivityUtils.a(statusTask);
        statusTask = null;
        ActivityUtils.a(syncTask);
        syncTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        listView.collapseHeader();
        listView.updateSubtitle();

        // The progress bar only exists in the search modes, hence the null check.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Integer.parseInt throws NumberFormatException if the stored preview setting is not a
        // number.
        textPreviewLines = Integer.parseInt(SettingsStore.a(appContext,
                "com.ixrotix.app.etpsettings.mail.text_preview", "2"));

        // A single conversation reloads its messages on every resume; the message and conversation
        // modes start a sync task instead, and the two search modes start neither.
        if (listMode == 4) {
            ActivityUtils.a(conversationTask);
            conversationTask = null;
            conversationTask = new ConversationLoadTask(this, mailboxId, conversationId);
            conversationTask.execute();
        } else if (listMode != 5 &&
                listMode != 6) {
            ActivityUtils.a(syncTask);
            syncTask = null;
            syncTask = new MailboxSyncTask(this, mailboxId);
            syncTask.execute();
        }

        emailController.a(mailboxListener);

        NotificationManager nm = NotificationManager.getInstance2(getActivity());
        nm.cancel2("com.ixrotix.app.email", 1);
        // When Email.a() is true the welcome screen takes over and this activity finishes, so the
        // list steps below are skipped.
        if (Email.a()) {
            Welcome.a(getActivity());
            getActivity().finish();
        } else {
            //update list mode if changed
            refreshListMode();

            restoreScrollPosition();

            autoRefreshIfNeeded();

            updateStatus();
        }
    }


    private void refreshListMode() {
        // Only modes 1 and 3 follow the threading setting; mode 2 stays as the fallback chosen for
        // a type-4 mailbox, and the search and single-conversation modes are fixed.
        if (listMode == 4 ||
                listMode == 5 ||
                listMode == 6 ||
                listMode == 2) {
            return;
        }

        boolean threaded = SettingsStore.a(appContext,
                "com.ixrotix.app.etpsettings.mail.email_thread", "true")
                .equals("true");
        boolean oldThreaded = listMode == 3;

        // When the setting changed since the mode was chosen, the adapter is emptied, any running
        // query is handed to ActivityUtils.a, and a new query starts with the field accountId; an
        // unchanged setting leaves the list alone.
        if (!threaded && oldThreaded) {
            listMode = 1;
            listAdapter.changeCursor(null);
            ActivityUtils.a(messageListTask);
            messageListTask = new MessageListQueryTask(this, mailboxId, accountId);
            messageListTask.execute();
        } else if (threaded && !oldThreaded) {
            listMode = 3;
            listAdapter.changeCursor(null);
            ActivityUtils.a(messageListTask);
            messageListTask = new MessageListQueryTask(this, mailboxId, accountId);
            messageListTask.execute();
        }
    }

    /**
     * Saves the current scroller position and the user selection.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Fills savedPosition and savedScrollTop before they are written to the bundle.
        saveScrollPosition();

        outState.putInt("com.ixrotix.app.email.activity.MessageList.selectedPosition", savedPosition);
        outState.putInt("com.ixrotix.app.email.activity.MessageList.selectedItemTop", savedScrollTop);

        Set ids = getSelectedIds();
        // The selection set becomes a plain long array because a Bundle cannot hold a Set;
        // onActivityCreated adds the values back one by one.
        long [] checkedItems = new long [ids.size()];
        Iterator it = ids.iterator();
        int index = 0;
        while (it.hasNext()) {
            checkedItems[index] = ((Long) it.next()).longValue();
            index++;
        }
        outState.putLongArray("com.ixrotix.app.email.activity.MessageList.checkedItems", checkedItems);
    }

    private void saveScrollPosition() {
        // In touch mode a ListView usually reports no selected position (-1), so the fallback
        // below is the common path.
        savedPosition = getListView().getSelectedItemPosition();

        if (savedPosition >= 0 && getListView().isSelected()) {
            View selected = getListView().getSelectedView();
            savedScrollTop = selected.getTop();
        }
        else {
            // Otherwise remember the first visible position and its top
            savedPosition = getListView().getFirstVisiblePosition();
            if (savedPosition >= 0) {
                savedScrollTop = 0;
                View first = getListView().getChildAt(0);
                if (first != null) {
                    savedScrollTop = first.getTop();
                }
            }
        }
    }

    final void restoreScrollPosition() {
        // After a reload the list may hold fewer rows than before, so an out-of-range position is
        // skipped and kept for a later call.
        if (savedPosition < 0 || savedPosition >= getListView().getCount()) {
            return;
        }
        // setSelectionFromTop puts the row's top edge savedScrollTop pixels below the list's top;
        // the fields are then reset so the restore happens once.
        getListView().setSelectionFromTop(savedPosition, savedScrollTop);
        savedPosition = -1;
        savedScrollTop = 0;
    }

    /**
     * Implements OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The footer is a list child too, so clicks on it are sent to the footer action and never
        // treated as a message.
        if (view == footerView) {
            onFooterClicked();
        } else {
            if (listMode == 6) {
                String[] quickInfo = null;

                // managed cursor, closed by the activity
                Cursor msg = getActivity().managedQuery(SearchResult.SEARCH_RESULT_URI,
                        SearchResult.PROJECTION, "_id = ? ",
                        new String[] {
                                String.valueOf(id)}, null);
                while (msg.moveToNext()) {
                    SearchResult sr = new SearchResult();
                    sr.a(msg);
                    quickInfo = new String []{sr.j, sr.m, Long.toString(sr.i), sr.n, sr.o};
                }

                // The message view receives the result id, the account from the intent, the quick
                // fields, this fragment's hashCode as session key and the search key, so it can
                // fetch the message from the server.
                Bundle args = new Bundle();
                args.putBoolean("com.ixrotix.app.email.MessageView_server_search", true);
                args.putLong("com.ixrotix.app.email.MessageView_server_record_id", id);
                args.putLong("com.ixrotix.app.email.MessageView_server_account_id", getIntentField().getLongExtra(
                        "com.ixrotix.app.email.activity._ACCOUNT_ID", 0));
                args.putStringArray("com.ixrotix.app.email.MessageView_server_quick", quickInfo);
                args.putLong("com.ixrotix.app.email.MessageView_session_key", hashCode());
                args.putString("com.ixrotix.app.email.MessageView_search_key", searchKey);
                hostActivity.showConversation(args);
            } else if (listMode == 3) {
                // In conversation mode a click while items are checked does not open anything.
                if (hostActivity.isListShown() && !hostActivity.isListInSelectionMode()) {
                    openConversation(id, mailboxId);
                }
            } else {
                if (hostActivity.isListShown()) {
                    openMessage(id, mailboxId);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long press on the footer is consumed without selecting anything.
        if (view == footerView) {
            return true;
        }

        // Server search results cannot be selected; a long press there is only consumed.
        if (listMode != 6) {
            RefreshableListView listView = (RefreshableListView) getListView();
            int top = listView.getFirstVisiblePosition();
            // The adapter position minus the first visible position gives the child index:
            // position 15 with row 10 at the top is child 5.
            MessageListItem v = (MessageListItem) listView.getChildAt(position - top);
            // A long press clears any earlier selection, so it starts a new selection of exactly
            // one item.
            clearSelection();
            ((ImageView) v.findViewById(ViewIds.ct)).setImageDrawable(
                    appContext.getResources().getDrawable(DrawableIds.j));
            // The id stored for the selection is the item's k in conversation mode and its a
            // otherwise.
            Long messageId = listMode == 3 ? Long.valueOf(v.k) : Long.valueOf(v.a);
            getSelectedIds().add(messageId);
            selectedListPosition = position - top;
            // Bottom edge and height are kept so that restoreSelectionAfterAnimation can scroll
            // this row above the bulk bar once it has expanded.
            selectedItemBottom = v.getBottom();
            selectedItemHeight = v.getHeight();
            showBulkActionBar(true);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The read and unread buttons share one action: applyToSelection decides from the current
        // rows whether to set or clear the flag.
        if (id == ViewIds.aa || id == ViewIds.ac) {
            Set selected = getSelectedIds();
            if (selected != null) {
                markSelectionRead(selected);
                clearSelection();
            }
        } else if (id == ViewIds.U || id == ViewIds.ab) {
            Set selected = getSelectedIds();
            if (selected != null) {
                flagSelection(selected);
                clearSelection();
            }

        } else if (id == ViewIds.Z) {
            // Move shows a mailbox chooser; the second argument marks the ids as conversations in
            // mode 3.
            showMoveDialog(getSelectedIds(),
                    listMode == 3 ? true : false);
        } else if (id == ViewIds.X || id == ViewIds.Y) {
            Set selected = getSelectedIds();
            if (selected != null) {
                deleteSelection(selected);
            }
        } else if (id == ViewIds.W) {
            Set selected = getSelectedIds();
            if (selected != null) {
                // Archive is a move with target -1 and the last argument true.
                moveSelection(selected, -1L,
                        listMode == 3 ? true : false, true);
            }
        } else if (id == ViewIds.cM) {
            goBack();
        } else if (id == ViewIds.cN) {
            composeMessage();
        } else if (id == ViewIds.cQ) {
            getActivity().onSearchRequested();
        } else if (id == ViewIds.cK || id == ViewIds.cV) {
            openMailboxList();
        } else if (id == ViewIds.aS) {
            // Shows dialog 13, the sort choice built by createDialog.
            getActivity().showDialog(13);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks on the bulk buttons show their label in a short toast and return true, so no
        // click action follows; other views return false.
        if (v.getId() == ViewIds.aa) {
            Toast t = Toast.makeText(getActivity(), StringIds.cd,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.ac) {
            Toast t = Toast.makeText(getActivity(), StringIds.cA,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.U) {
            Toast t = Toast.makeText(getActivity(), StringIds.aS,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.ab) {
            Toast t = Toast.makeText(getActivity(), StringIds.cz,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.X) {
            Toast t = Toast.makeText(getActivity(), StringIds.aJ,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.W) {
            Toast t = Toast.makeText(getActivity(), StringIds.aD,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.Z) {
            Toast t = Toast.makeText(getActivity(), StringIds.bK,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else if (v.getId() == ViewIds.Y) {
            Toast t = Toast.makeText(getActivity(), StringIds.aL,
                    Toast.LENGTH_SHORT);
            t.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the platform search UI with a bundle that comes back as SearchManager.APP_DATA in the
     * search intent, where onActivityCreated copies it into the extras.
     */
    boolean startLocalSearch() {
        // app data handed to the search activity
        Bundle appData = new Bundle();
        // Ids of -1 are left out of the bundle; the search flag and a conversation id of -1 are
        // always set.
        if (accountId != -1) {
            appData.putLong("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
        }

        if (mailboxId != -1) {
            appData.putLong("com.ixrotix.app.email.activity.MAILBOX_ID", mailboxId);
        }

        if (mailboxType != -1) {
            appData.putInt("com.ixrotix.app.email.activity.MAILBOX_TYPE", mailboxType);
        }
        appData.putBoolean("com.ixrotix.app.email.activity.SEARCH_LOCAL", true);
        appData.putLong("com.ixrotix.app.email.activity.CONVERSATION_ID", -1);
        getActivity().startSearch(null, false, appData, false);

        // Only a search list remembers itself, so the next local search can finish it; from a
        // normal list the reference is cleared.
        if (isSearch) {
            searchActivity = getActivity();
        } else {
            searchActivity = null;
        }
        return true;
    }

    /**
     * Called when the bulk action bar has finished expanding.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the expand-in animation has this listener, so this runs after the bar has been
        // shown and not after it is hidden.
        restoreSelectionAfterAnimation();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //ignore
    }

    @Override
    public void onAnimationStart(Animation animation) {
        //ignore
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Negative mailbox ids (none resolved, or the negative ids startLoading checks) use menu
        // n; a real mailbox uses menu m.
        if (mailboxId < 0) {
            inflater.inflate(MenuIds.n, menu);
        } else {
            inflater.inflate(MenuIds.m, menu);
        }
    }

    /**
     * Called when an option menu is about to be displayed. Setup is dependent on the type
     * of folder we are viewing.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // While a conversation or message view is shown the menu is left as those views set it.
        if (hostActivity.isConversationShown()
                || hostActivity.isMessageViewShown()) {
            return;
        }

        // The menu is cleared and inflated again each time, since items removed on an earlier call
        // would otherwise stay removed.
        menu.clear();
        if (mailboxId < 0) {
            getActivity().getMenuInflater().inflate(MenuIds.n, menu);
        } else {
            getActivity().getMenuInflater().inflate(MenuIds.m, menu);
            // Mode 3 loses select-all, the local search and single conversation modes lose sort,
            // and server search also loses local search and the mailbox list entry.
            if (listMode == 3) {
                menu.removeItem(ViewIds.cr);
            } else if (listMode == 5 ||
                    listMode == 4) {
                menu.removeItem(ViewIds.aR);
            } else if (listMode == 6) {
                menu.removeItem(ViewIds.aR);
                menu.removeItem(ViewIds.cr);
                menu.removeItem(ViewIds.cq);
                menu.removeItem(ViewIds.aY);
            }
        }

        // Select-all disappears when every row is already selected; an empty list with nothing
        // selected also counts (0 equals 0).
        if (getSelectedIds().size() == listAdapter.getCount()) {
            menu.removeItem(ViewIds.cr);
        }

        boolean batchInProgress = getSelectedIds().size() > 0;
        // The ViewIds.aA group only shows while at least one item is checked.
        menu.setGroupVisible(ViewIds.aA, batchInProgress);
    }

    /**
     * Handle clicks from the menu bar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;

        if (id == ViewIds.ck) {
            checkMailbox();
        } else if (id == ViewIds.aY) {
            openMailboxList();
        } else if (id == ViewIds.cq) {
            startLocalSearch();
        } else if (id == ViewIds.al) {
            composeMessage();
        } else if (id == ViewIds.s) {
            openAccountSettings();
        } else if (id == ViewIds.cr) {
            selectAll();
        } else if (id == ViewIds.az) {
            clearSelection();
        } else if (id == ViewIds.aR) {
            getActivity().showDialog(13);
        } else {
            // Ids not handled here go to the superclass, whose result is returned.
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public boolean canShowMessages() {
        return false;
    }

    /**
     * Builds the context menu of a list item, depending on the type of its mailbox.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // No context menu for the footer or while the bulk bar is showing.
        if (info.targetView == footerView || bulkActionBar.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!(info.targetView instanceof MessageListItem)) {
            return;
        }

        MessageListItem itemView = (MessageListItem) info.targetView;
        Cursor itemCursor = (Cursor) (listView.getItemAtPosition(info.position));

        // Column 1 in conversation mode and column 4 otherwise, both the subject in their
        // projection, become the menu title.
        menu.setHeaderTitle(itemCursor.getString(listMode == 3 ? 1 : 4));

        // The mailbox loaded from the item's b decides the menu; if it cannot be loaded, no items
        // are added.
        long id = itemView.b;
        Mailbox mailbox = Mailbox.a(getActivity(), id);

        if (mailbox != null) {
            // A mailbox whose l is 3, 4 or 6 gets its own menu resource; any other value gets the
            // general menu, which is then trimmed below.
            switch (mailbox.l) {
                case 3:
                    getActivity().getMenuInflater().inflate(MenuIds.j, menu);
                    break;
                case 4:
                    getActivity().getMenuInflater().inflate(MenuIds.k, menu);
                    break;
                case 6:
                    getActivity().getMenuInflater().inflate(MenuIds.l, menu);
                    break;
                default:
                    getActivity().getMenuInflater().inflate(MenuIds.i, menu);
                    // The item's d and f retitle the read and favorite entries so each one offers
                    // the opposite of the current state.
                    if (itemView.d) {
                        menu.findItem(ViewIds.by).setTitle(StringIds.be);
                    }
                    if (itemView.f) {
                        menu.findItem(ViewIds.aT).setTitle(StringIds.z);
                    }
                    if (itemView.a()) {
                        if (itemView.d) {
                            menu.removeItem(ViewIds.bz);
                        } else {
                            if (itemView.e) {
                                menu.removeItem(ViewIds.bB);
                            }
                        }
                        if (!itemView.f) {
                            menu.removeItem(ViewIds.cU);
                        } else {
                            if (itemView.g) {
                                menu.removeItem(ViewIds.aU);
                            }
                        }
                    }

                    if (Email.a(getActivity())) {
                        menu.removeItem(ViewIds.av);
                        menu.removeItem(ViewIds.ax);
                    } else {
                        menu.removeItem(ViewIds.H);
                        menu.removeItem(ViewIds.I);
                    }

                    // ViewIds.cg is the entry that onContextItemSelected turns into a sender
                    // search, which a local search list drops.
                    if (listMode == 5) {
                        menu.removeItem(ViewIds.cg);
                    }
                    break;
            }

            if (!canMoveMessages) {
                menu.removeItem(ViewIds.bI);
                menu.removeItem(ViewIds.bL);
            }

            // Exactly one of the two item groups is kept, chosen by the item's a().
            if (itemView.a()) {
                menu.removeGroup(ViewIds.bE);
            } else {
                menu.removeGroup(ViewIds.bD);
            }
        }
    }

    /**
     * Runs the action of the selected context menu item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        Cursor itemCursor = (Cursor) (listView.getItemAtPosition(info.position));

        // In conversation mode the row id is the conversation, and column 13 gives its latest
        // message; some entries act on that message and others on the whole conversation.
        if (listMode == 3) {
            long messageId = itemCursor.getLong(13);
            long conversationId = info.id;

            int id = item.getItemId();
            if (id == ViewIds.av) {
                deleteMessage(messageId, 1);
            } else if (id == ViewIds.H) {
                markMessageRead(messageId, 1);
            } else if (id == ViewIds.bd) {
                showMessageMenu(messageId);
            } else if (id == ViewIds.cg) {
                searchFromOrSubject("sender", itemCursor.getString(4));
            } else if (id == ViewIds.by) {
                // unreadCount (column 12) above 0 passes true, so a conversation with 2 unread
                // messages calls markOneRead(latest, true).
                markOneRead(messageId, itemCursor.getInt(12) != 0);
            } else if (id == ViewIds.aT) {
                // A flagFavoriteCount (column 6) above 0 passes false, any other value true.
                markOneReadConversation(messageId, itemCursor.getInt(6) > 0 ? false : true);
            } else if (id == ViewIds.bI) {
                Set ids = new HashSet();
                ids.add(messageId);
                showMoveDialog(ids, false);
            } else if (id == ViewIds.ax) {
                moveMessage(conversationId, mailboxId);
            } else if (id == ViewIds.I) {
                markMessageUnread(conversationId);
            } else if (id == ViewIds.bL) {
                Set ids = new HashSet();
                ids.add(conversationId);
                showMoveDialog(ids, true);
            } else if (id == ViewIds.bz) {
                markOneFlaggedConversation(conversationId, true);
            } else if (id == ViewIds.bB) {
                markOneFlaggedConversation(conversationId, false);
            } else if (id == ViewIds.aU) {
                markOneFlagged(conversationId, true);
            } else if (id == ViewIds.cU) {
                markOneFlagged(conversationId, false);
            }
        } else {
            // Outside conversation mode the row id is the message id.
            long messageId = info.id;

            int id = item.getItemId();
            if (id == ViewIds.av) {
                deleteMessage(messageId, 1);
            } else if (id == ViewIds.H) {
                markMessageRead(messageId, 1);
            } else if (id == ViewIds.bd) {
                showMessageMenu(messageId);
            } else if (id == ViewIds.cg) {
                searchFromOrSubject("sender", itemCursor.getString(3));
            } else if (id == ViewIds.by) {
                // Column 6 (flagRead) and column 7 (flagFavorite) are inverted into the new value:
                // a read message (1) passes false, an unread one (0) passes true.
                markOneRead(messageId, itemCursor.getInt(6) != 0 ? false : true);
            } else if (id == ViewIds.aT) {
                markOneReadConversation(messageId, itemCursor.getInt(7) != 0 ? false : true);
            } else if (id == ViewIds.bI) {
                Set ids = new HashSet();
                ids.add(messageId);
                showMoveDialog(ids, false);
            }
        }

        // Every path ends in the superclass call, whose result is returned whether or not an entry
        // was handled.
        return super.onContextItemSelected(item);
    }

    /**
     * Requests a check of the current mailbox for new messages.
     */
    protected void checkMailbox() {
        // Negative mailbox ids and mailboxes that can no longer be loaded are skipped without a
        // check.
        if (mailboxId >= 0) {
            Mailbox mailbox = Mailbox.a(getActivity(), mailboxId);
            if (mailbox != null) {
                paused = true;
                // The mailbox's k, its id, the listener and paused (just set to true) are handed
                // to emailController.a.
                emailController.a(mailbox.k, mailboxId,
                        mailboxListener, paused);
            }
        }
    }

    /**
     * Opens the mailbox list of the current mailbox's account for a result.
     */
    final void openMailboxList() {
        if (mailboxId >= 0) {
            Mailbox mailbox = Mailbox.a(getActivity(), mailboxId);
            if (mailbox != null) {
                Intent i = new Intent(getActivity(), MailboxList.class);
                i.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", mailbox.k);
                // Request code 11 is the one onActivityResult answers by switching to the chosen
                // mailbox.
                startActivityForResult(i, 11);
                // overridePendingTransition must follow the start call directly to set the
                // transition for this launch.
                getActivity().overridePendingTransition(AnimRes.b, AnimRes.a);
            }
        }
    }

    /**
     * Return the accountId from the mailboxId.
     *
     * @param mailboxId
     * @return -1 for a negative mailbox id; -2 if the mailbox is not found
     */
    private long getAccountIdForMailbox(long mailboxId) {
        long accountId = -1;
        if (mailboxId < 0) {
            accountId = -1;
        } else {
            Mailbox mailbox = Mailbox.a(getActivity(), mailboxId);
            if (mailbox == null) {
                accountId = -2;
            } else {
                accountId = mailbox.k;
            }
        }
        return accountId;
    }

    /**
     * Open an edit window for new email.
     */
    private void composeMessage() {
        // When ActivityUtils.c() is false only a long toast with StringIds.m is shown and no
        // composer opens.
        if (!ActivityUtils.c()) {
            Toast.makeText(getActivity(),
                    getString(StringIds.m),
                    Toast.LENGTH_LONG).show();
        } else {
            // The -1 or -2 that getAccountIdForMailbox gives for a missing mailbox is passed on to
            // the composer as it is.
            long accountId = getAccountIdForMailbox(mailboxId);

            MessageCompose.a(getActivity(), accountId);
        }
    }

    /**
     * Jump directly into Account Settings.
     */
    private void openAccountSettings() {
        long accountId = getAccountIdForMailbox(mailboxId);

        AccountSettings.a(getActivity(), accountId);
    }

    /**
     * Select all messages in the list.
     */
    private void selectAll() {
        // Adds every adapter row; footers added to the ListView are not part of the adapter's
        // count, so the footer never lands in the selection.
        Set selected = getSelectedIds();
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            long id = listAdapter.getItemId(i);
            selected.add(Long.valueOf(id));
        }
        // invalidateViews redraws the visible rows so their check marks follow the new selection.
        listView.invalidateViews();
        showBulkActionBar(true);
    }

    /**
     * Clears the selection and hides the bulk action bar.
     */
    void clearSelection() {
        // Also hides the bulk bar, which onPrepareOptionsMenu and onCreateContextMenu then treat
        // as having no selection.
        Set selected = getSelectedIds();
        selected.clear();
        listView.invalidateViews();
        showBulkActionBar(false);
    }

    /**
     * Opens a message: drafts go to the composer, other messages to the message view.
     *
     * @param messageId
     */
    private void openMessage(final long messageId, long mailboxId) {
        Mailbox mailbox = Mailbox.a(getActivity(), mailboxId);

        if (mailbox != null) {
            // A type-3 mailbox opens the message in the composer; every other type opens the
            // message view.
            if (mailbox.l == 3) {
                MessageCompose.b(getActivity(), messageId);
            } else {
                // The droppable flag is true for mailboxes of type 6 or 4 and is passed to the
                // message view.
                boolean droppable = mailbox.l == 6;
                droppable = droppable || mailbox.l == 4;
                // The extra filter keeps the message view's paging inside the conversation in mode
                // 4, or inside the current search criteria otherwise; the view is given the field
                // mailboxId, not the argument.
                if (listMode == 4) {
                    hostActivity.openMessageView(messageId, this.mailboxId, droppable,
                            " AND conversationId=" + conversationId);
                } else {
                    hostActivity.openMessageView(messageId, this.mailboxId, droppable,
                            new MailFilter(searchCriteria)
                                    .toString());
                }
            }
        }
    }

    /**
     * Opens a conversation: several messages open a conversation list, a single one opens
     * the message.
     *
     * @param conversationId
     */
    private void openConversation(final long conversationId, long mailboxId) {
        final String[] PROJECTION = {"latestMsgId", "messageCount"};
        ContentResolver resolver = getActivity().getContentResolver();
        long messageId = -1;
        long messageCount = 0;
        String[] selectionArgs = {Long.toString(mailboxId)};
        // The conversation row is looked up by id and restricted to the mailbox; no row leaves the
        // count at 0, and then nothing opens.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Conversation.CONTENT_URI, conversationId),
                PROJECTION, "mailboxKey= ?", selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    messageId = cursor.getLong(0);
                    messageCount = cursor.getInt(1);
                }
            } finally {
                cursor.close();
            }
        }
        // A conversation of 3 messages opens a mode 4 list of them in the host; a single message
        // opens directly through openMessage with latestMsgId.
        if (messageCount > 1) {
            Intent intent = new Intent(getActivity(), MessageListActivity.class);
            intent.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
            intent.putExtra("com.ixrotix.app.email.activity.MAILBOX_ID", mailboxId);
            intent.putExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", conversationId);
            intent.putExtra("com.ixrotix.app.email.MessageList_MODE", 4);
            hostActivity.showMessageList(null, intent);
        } else if (messageCount == 1) {
            openMessage(messageId, mailboxId);
        }
    }

    /**
     * Show the chosen message's menu popup.
     *
     * @param messageId The currently focused message's ID
     */
    public void showMessageMenu(final long messageId) {
        String[] menuArray = new String[] {
                getString(StringIds.cg),
                getString(StringIds.ch),
                getString(StringIds.aT) };
        // MessageActionListener receives the chosen position and the message id; the entries are
        // StringIds.cg, ch and aT in that order.
        new AlertDialog.Builder(getActivity())
                .setItems(menuArray, new MessageActionListener(this, messageId))
                .create().show();
    }

    private void composeReply(long messageId) {
        // The last argument is true only for server search results.
        MessageCompose.a(getActivity(), messageId, false, listMode == 6);
    }

    final void composeReplyAll(long messageId) {
        MessageCompose.a(getActivity(), messageId, true, listMode == 6);
    }

    final void composeForward(long messageId) {
        MessageCompose.a(getActivity(), messageId, listMode == 6);
    }

    void refreshNavigation() {
        if (mailboxId >= 0) {
            emailController.d(mailboxId, mailboxListener);
        }
    }

    /**
     * Refresh the message list of all accounts for the combined inbox, else of the
     * current mailbox's account.
     */
    private void refreshMailbox() {
        // Mailbox id -6 refreshes every account row, reading the id from column 0. The
        // ActivityUtils.c() check runs per account, so with 3 accounts and the check false the
        // toast is shown 3 times.
        if (mailboxId == -6) {
            Cursor c = contentResolver.query(EmailContent.Account.f, EmailContent.Account.b, null, null, null);

            try {
                while (c.moveToNext()) {
                    long accountId = c.getLong(0);

                    if (!ActivityUtils.c()) {
                        Toast.makeText(appContext,
                                appContext.getString(StringIds.m)
                                ,Toast.LENGTH_LONG).show();
                    } else {
                        emailController.c(accountId, mailboxListener);
                    }
                }
            } finally {
                c.close();
            }
        } else {
            long id = getAccountIdForMailbox(mailboxId);

            // A negative mailbox id gives -1, which still passes this test; only -2, a mailbox
            // that can no longer be found, finishes the activity.
            if (id > -2) {
                emailController.c(id, mailboxListener);
            } else {
                getActivity().finish();
            }
        }
    }

    private void deleteMessage(long messageId, long mailboxId) {
        emailController.b(messageId, this.mailboxId);
        // The confirmation uses the plural resource with a quantity of 1.
        Toast.makeText(getActivity(), getResources().getQuantityString(PluralsRes.c, 1),
                Toast.LENGTH_SHORT).show();
    }

    private void markMessageRead(long conversationId, long mailboxId) {
        emailController.d(conversationId, mailboxId);
        Toast.makeText(getActivity(), getResources().getQuantityString(PluralsRes.b, 1),
                Toast.LENGTH_SHORT).show();
    }

    private void moveMessage(long conversationId, long mailboxId) {
        emailController.c(conversationId, mailboxId);
        Toast.makeText(getActivity(), getResources().getQuantityString(PluralsRes.c, 1),
                Toast.LENGTH_SHORT).show();
    }

    private void markMessageUnread(long conversationId) {
        emailController.b(conversationId);
        Toast.makeText(getActivity(), getResources().getQuantityString(PluralsRes.b, 1),
                Toast.LENGTH_SHORT).show();
    }

    private void markOneRead(long messageId, boolean value) {
        long[] ids = new long [1];
        ids[0] = messageId;
        Set selected = new HashSet();
        selected.add(messageId);
        // Wraps one message id in a set and starts a BulkReadTask with the last argument false.
        new BulkReadTask(this, selected, value, false).execute();
    }

    private void markSetRead(Set selected, boolean value) {
        // Starts a BulkFavoriteTask; setFavoriteFlags reaches this method.
        new BulkFavoriteTask(this, selected, value, false).execute();
    }

    private void markSetFlagged(Set selected, boolean value) {
        // Starts a BulkReadTask; setReadFlags reaches this method.
        new BulkReadTask(this, selected, value, false).execute();
    }

    private void markOneReadConversation(long messageId, boolean value) {
        Set selected = new HashSet();
        selected.add(messageId);
        // One id in a set, run through BulkFavoriteTask with the last argument false.
        new BulkFavoriteTask(this, selected, value, false).execute();
    }

    private void markSetReadConversation(Set selected, boolean value) {
        // Starts a BulkFavoriteTask with the last argument true; setFavoriteFlagsBulk reaches this
        // method.
        new BulkFavoriteTask(this, selected, value, true).execute();
    }

    private void markOneFlaggedConversation(long messageId, boolean value) {
        Set selected = new HashSet();
        selected.add(messageId);
        // One id in a set, run through BulkFavoriteTask with the last argument true.
        new BulkFavoriteTask(this, selected, value, true).execute();
    }

    void markSetFlaggedConversation(Set selected, boolean value) {
        // The set is run through BulkReadTask with the last argument true.
        new BulkReadTask(this, selected, value, true).execute();
    }

    private void markOneFlagged(long messageId, boolean value) {
        Set selected = new HashSet();
        selected.add(messageId);
        // One id in a set, run through BulkReadTask with the last argument true.
        new BulkReadTask(this, selected, value, true).execute();
    }

    private void markSelectionRead(Set selected) {
        // Conversation mode checks and updates rows through MessageFilter, other modes through
        // ReadSelection; applyToSelection picks the direction.
        if (listMode != 3) {
            applyToSelection(selected, new ReadSelection(this));
        } else {
            applyToSelection(selected, new MessageFilter(this));
        }
    }

    /**
     * Similar to markSelectionRead()
     */
    private void flagSelection(Set selected) {
        // Conversation mode uses OwnMessageSelection, other modes FlaggedSelection.
        if (listMode != 3) {
            applyToSelection(selected, new FlaggedSelection(this));
        } else {
            applyToSelection(selected, new OwnMessageSelection(this));
        }

    }

    /**
     * Delete all selected messages in the background.
     */
    private void deleteSelection(Set selected) {
        // SelectionUpdateTask gets the live selection set itself.
        new SelectionUpdateTask(this, selected).execute();
    }

    /**
     * @param selected Items to be moved
     * @param mailboxId The id of the target mailbox to where they will be moved
     *
     */
    final void moveSelection(Set selected, long mailboxId, boolean isMessage, boolean isDrop) {
        // The archive button calls this with mailbox -1 and isDrop true; the move dialog supplies
        // a real target.
        new BatchActionTask(this, selected, mailboxId, isMessage, isDrop).execute();
    }


    /**
     * Runs through the selection and applies the action. If every selected item already
     * passes the action's check the items are set with mark=false, else with mark=true.
     * Returns the number of items that were affected.
     *
     * @param selected
     * @param action
     */
    private int applyToSelection(Set selected, SelectionAction action) {
        // Worked case: selection {5, 9} where the check passes for 5 but not 9 makes allMatch
        // false, so mark stays true and both rows are updated with true. If the check passes for
        // both, mark becomes false and the flag is cleared. With none of the selected ids in the
        // cursor nothing runs and 0 is returned.
        boolean mark = true;
        int updatedItems = 0;
        Cursor adapterCursor = listAdapter.getCursor();

        if (adapterCursor != null) {
            Set modifiedItems = new HashSet();
            // The cursor is shared with the adapter, so it is rewound to before the first row for
            // each pass.
            adapterCursor.moveToPosition(-1);
            boolean allMatch = true;
            boolean anySelected = false;

            while (adapterCursor.moveToNext()) {
                // The id is widened to long so that contains() boxes it as a Long, matching the
                // Long values stored in the selection.
                long id = adapterCursor.getInt(0);
                if (selected.contains(id)) {
                    anySelected = true;
                    if (!action.a(id, adapterCursor)) {
                        allMatch = false;
                        break;
                    }
                }
            }

            if (allMatch) {
                mark = false;
            }
            if (anySelected) {
                adapterCursor.moveToPosition(-1);
                updatedItems = 0;
                while (adapterCursor.moveToNext()) {
                    long id = adapterCursor.getInt(0);
                    if (selected.contains(id) && action.a(id, adapterCursor, mark)) {
                        modifiedItems.add(id);
                        updatedItems++;
                    }
                }
            }

            // The action's set form is only called when at least one row returned true in the
            // second pass.
            if (updatedItems > 0) {
                action.a(modifiedItems, mark);
            }
        }
        return updatedItems;
    }

    /**
     * Returns true if any selected item has the given column set to the given flag.
     *
     * @param selected
     * @param propertyToCheck the column to check
     * @param mark
     */
    private boolean allSelectedMatch(Set selected, int propertyToCheck, boolean mark) {
        // A missing or closed cursor counts as no match.
        Cursor adapterCursor = listAdapter.getCursor();
        if (adapterCursor == null || adapterCursor.isClosed()) {
            return false;
        }
        adapterCursor.moveToPosition(-1);
        while (adapterCursor.moveToNext()) {
            // With updateButtons' arguments (6, false) this returns true as soon as a selected row
            // has 0 in column 6.
            if (selected.contains((long) adapterCursor.getInt(0))
                    && adapterCursor.getInt(propertyToCheck) == (mark ? 1 : 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With mark true this finds a selected row whose column is above 0. With mark false it finds
     * one whose column differs from column 10: a favorite count of 2 with a message count of 3 is
     * a match. A missing or closed cursor gives false.
     */
    private boolean anySelectedMatch(Set selected,
                                     int propertyToCheck, boolean mark) {
        boolean anyMatch = false;
        Cursor adapterCursor = listAdapter.getCursor();
        if (adapterCursor == null || adapterCursor.isClosed()) {
            return false;
        }
        adapterCursor.moveToPosition(-1);
        while (adapterCursor.moveToNext()) {
            if (selected.contains((long) adapterCursor.getInt(0))) {
                int status = adapterCursor.getInt(propertyToCheck);
                int messageCount = adapterCursor.getInt(10);
                if (mark) {
                    if (status > 0) {
                        anyMatch = true;
                        break;
                    }
                } else {
                    if (status != messageCount) {
                        anyMatch = true;
                        break;
                    }
                }
            }
        }
        return anyMatch;
    }

    /**
     * Check the mailbox once after the first load if automatic checking applies.
     */
    final void autoRefreshIfNeeded() {
        // Waits for a loaded cursor and a real mailbox, and is skipped when conversationLoaded is
        // true; the flag is cleared even when Email.c(mailboxId) then declines the check.
        if (needsInitialSync && listAdapter.getCursor() != null &&
                (conversationLoaded == null || !conversationLoaded.booleanValue()) &&
                mailboxId >= 0) {
            needsInitialSync = false;

            if (Email.c(mailboxId)) {
                checkMailbox();
            }
        }
    }

    /**
     * Keeps the single selected item visible above the bulk action bar.
     */
    private void restoreSelectionAfterAnimation() {
        int height = getListView().getHeight();

        // Only a single selected row is adjusted, and only when the list is now shorter than that
        // row's bottom edge.
        if (getSelectedIds().size() == 1
                && selectedListPosition >= 0 &&
                selectedListPosition < getListView().getCount() &&
                height < selectedItemBottom) {
            // With a list height of 800, a recorded bottom of 850 and a row height of 100, the row
            // at selectedListPosition is placed with its top at 700 and its bottom at the list's
            // bottom edge.
            getListView()
                    .setSelectionFromTop(selectedListPosition, height - selectedItemHeight);
        }
    }

    /**
     * Shows or hides the bulk action bar with an animation and updates its buttons when shown.
     */
    void showBulkActionBar(boolean show) {
        // Visibility is switched before the animation starts; only the expand-in animation reports
        // back to onAnimationEnd.
        if (show && bulkActionBar.getVisibility() != View.VISIBLE) {
            bulkActionBar.setVisibility(View.VISIBLE);

            Animation expandIn = AnimationUtils.loadAnimation(getActivity(),
                    AnimRes.d);
            expandIn.setAnimationListener(this);
            bulkActionBar.startAnimation(expandIn);

        } else if (!show && bulkActionBar.getVisibility() != View.GONE) {
            bulkActionBar.setVisibility(View.GONE);

            Animation expandOut = AnimationUtils.loadAnimation(appContext,
                    AnimRes.e);
            bulkActionBar.startAnimation(expandOut);
        }

        // The buttons are refreshed on every show call, even when the bar was already visible, so
        // they follow the current selection.
        if (show) {
            updateButtons();
        }

    }

    /**
     * Same as showBulkActionBar with an option to skip the animation; updateButtons calls it with
     * show false, which never calls updateButtons back.
     */
    private void updateBulkActionBar(boolean show, boolean showAnimation) {
        if (show && bulkActionBar.getVisibility() != View.VISIBLE) {
            bulkActionBar.setVisibility(View.VISIBLE);
            if (showAnimation) {
                Animation expandIn = AnimationUtils.loadAnimation(getActivity(),
                        AnimRes.d);
                expandIn.setAnimationListener(this);
                bulkActionBar.startAnimation(expandIn);
            }

        } else if (!show && bulkActionBar.getVisibility() != View.GONE) {
            bulkActionBar.setVisibility(View.GONE);
            if (showAnimation) {
                Animation expandOut = AnimationUtils.loadAnimation(getActivity(),
                        AnimRes.e);
                bulkActionBar.startAnimation(expandOut);
            }
        }

        if (show) {
            updateButtons();
        }

    }

    void startLoading(long mailboxId, long accountId, int mailboxType) {
        // Mailbox ids are checked before the mode, so for example a type-3 mailbox in a local
        // search gets no footer. Worked case: (-1, 7, 4) takes the third branch and shows footer
        // 3.
        if (mailboxId == -2 ||
                mailboxId == -3 ||
                mailboxId == -4) {
            showFooter(1);
        } else if (mailboxId == -5 || mailboxType == 3 ||
                listMode == 4) {
            showFooter(0);
        } else if (mailboxId == -6 || mailboxType == 4) {
            showFooter(3);
        } else if (listMode == 5) {
            // A local search offers the server search footer only when accountSyncing is true.
            if (accountSyncing) {
                showFooter(4);
            } else {
                showFooter(0);
            }
        } else {
            if (listMode == 6) {
                // A finished server search shows footer 5 and loads nothing; otherwise the old
                // footer is removed while the search runs.
                if (searchFinished) {
                    showFooter(5);
                    return;
                }
                removeFooter();
            }
            // FooterLoadTask receives the mailbox and account ids and decides the footer for
            // ordinary mailboxes.
            footerTask = new FooterLoadTask(this);
            footerTask.execute(Long.valueOf(mailboxId),
                    Long.valueOf(accountId));
        }
    }

    void showFooter(int footerMode) {
        this.footerMode = footerMode;
        // Mode 0 only records the value and returns, so a footer added earlier stays in the list.
        if (footerMode == 0) {
            return;
        }

        removeFooter();

        footerView = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.A, listView, false);
        // Setting the adapter again after addFooterView lets the footer appear on platform
        // versions that only wrap the adapter with footers when setAdapter runs.
        getListView().addFooterView(footerView);
        setListAdapter(listAdapter);

        footerProgressView = footerView.findViewById(ViewIds.cf);
        footerText = (TextView) footerView.findViewById(ViewIds.bw);
        updateFooterText(false);
    }

    private void removeFooter() {
        // footerView keeps pointing at the removed view; showFooter inflates a new one each time.
        if (footerView != null) {
            getListView().removeFooterView(footerView);
        }
    }

    private void updateFooterText(boolean loadingMessages) {
        if (footerMode == 0) {
            return;
        }
        int textToSet = 0;
        // Modes 1, 2, 3 and 5 have a loading and an idle text, mode 4 has one text; showFooter
        // asks for the idle text.
        switch (footerMode) {
            case 1:
                textToSet = loadingMessages ? StringIds.cs
                        : StringIds.cf;
                break;
            case 2:
                textToSet = loadingMessages ? StringIds.cs
                        : StringIds.bv;
                break;
            case 3:
                textToSet = loadingMessages ? StringIds.cv
                        : StringIds.bw;
                break;
            case 4:
                textToSet = StringIds.aH;
                break;
            case 5:
                textToSet = loadingMessages ? StringIds.cs
                        : StringIds.bv;
                break;
        }
        footerText.setText(textToSet);
    }

    private void onFooterClicked() {
        // Each mode runs its own action; mode 0 has no footer to click.
        switch (footerMode) {
            case 1:
                checkMailbox();
                break;
            case 2:
                refreshNavigation();
                break;
            case 3:
                refreshMailbox();
                break;
            case 4:
                searchOnServer();
                break;
            case 5:
                reportSearchCount();
                break;
        }
    }

    /**
     * Looks up the account row by id and returns true when bit 0x20 of its flags is set: flags
     * 0x21 give true, 0x01 false, and a missing row false.
     */
    final boolean hasFlag(long accountId) {
        Cursor c = contentResolver.query(
                ContentUris.withAppendedId(EmailContent.Account.f, accountId),
                FLAGS_PROJECTION, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int flags = c.getInt(0);
                    if ((flags & 0x20) != 0) {
                        return true;
                    }
                }
            } finally {
                c.close();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result of request 11 from openMailboxList is handled; a missing
        // SELECTED_ID reads as 0.
        if (requestCode == 11 &&
                resultCode == Activity.RESULT_OK) {
            if (data != null) {
                long selectedId = data.getExtras().getLong("SELECTED_ID");
                switchMailbox(selectedId);
            }
        }
    }

    final void switchMailbox(long selectedId) {
        // Choosing the mailbox already shown does nothing.
        if (mailboxId == selectedId) {
            return;
        }

        mailboxId = selectedId;
        mailboxType = Mailbox.a(getActivity(), mailboxId).l;
        // The same type-4 fallback as in loadMailboxFromIntent; a list in mode 2 keeps it after
        // switching to another mailbox.
        if (listMode == 3 && mailboxType == 4) {
            listMode = 2;
        }

        // The selection belongs to the old mailbox's rows, so it is cleared before the spinner and
        // the tasks are rebuilt.
        clearSelection();
        refreshSpinner();

        // Each task is handed to ActivityUtils.a and replaced by a new one for the new mailbox.
        ActivityUtils.a(mailboxInfoTask);
        mailboxInfoTask = new MailboxInfoTask(this, mailboxId);
        mailboxInfoTask.execute();

        ActivityUtils.a(syncTask);
        syncTask = new MailboxSyncTask(this, mailboxId);
        syncTask.execute();

        ActivityUtils.a(messageListTask);
        messageListTask = new MessageListQueryTask(this, mailboxId, accountId);
        messageListTask.execute();

        listView.updateSubtitle();

        // A fresh mailbox check follows the switch unless the new mailbox's type is 3, 6 or 4.
        if (mailboxType != 3 &&
                mailboxType != 6 &&
                mailboxType != 4) {
            checkMailbox();
        }
    }

    void refreshSpinner() {
        // Rebuilds the spinner entries from the current mailbox and account, then selects the
        // current mailbox in them.
        mailboxSpinnerAdapter = createMailboxAdapter();
        getSupportActivity().getSupportActionBar().
                setListNavigationCallbacks(mailboxSpinnerAdapter, new FolderNavigationListener(this));
        selectNavigationItem();
    }

    final void selectNavigationItem() {
        // Does nothing until createMailboxAdapter has filled mailboxIds, or when the current
        // mailbox is not among them.
        if (mailboxIds == null || mailboxIds.indexOf(Long.valueOf(mailboxId)) == -1) {
            return;
        }

        // switch from standard to list navigation
        if (getSupportActivity().getSupportActionBar().getNavigationMode() == 0) {
            getSupportActivity().getSupportActionBar().setNavigationMode(1);
        }

        // The index in mailboxIds is also the spinner position, since createMailboxAdapter keeps
        // names and ids in the same order.
        getSupportActivity().getSupportActionBar().
                setSelectedNavigationItem(mailboxIds.
                        indexOf(mailboxId));
    }

    final Set getSelectedIds() {
        return selectedIds;
    }

    private void searchOnServer() {
        String queryTempVar = searchKey;
        Intent i = new Intent();
        // Opens a separate list activity; the server search flag makes its onActivityCreated
        // choose mode 6 with this key.
        i.setClass(getActivity(), MessageListActivity.class);
        i.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
        i.putExtra("com.ixrotix.app.email.activity.MAILBOX_ID", mailboxId);
        i.putExtra("com.ixrotix.app.email.activity.SEARCH_SERVER", true);
        i.putExtra("com.ixrotix.app.email.activity.SEARCH_SEARCH_KEY", queryTempVar);
        startActivity(i);
    }

    private void reportSearchCount() {
        // The current row count goes where onActivityCreated passes 0 in the same call; 25 rows
        // shown pass 25.
        final int countIntVar = listAdapter.getCount();

        searchTitleView
                .setText(String.format(getResources().getString(StringIds.ck),
                        searchKey));
        hostActivity
                .setTitleText(String.format(getResources().getString(StringIds.ck),
                        searchKey));
        emailController.a(hashCode(), searchKey, -1L, countIntVar, accountId);
    }

    /**
     * Only "sender" and "subject" are recognised, ignoring case; any other value adds neither
     * extra and the search has no criteria from here.
     */
    private void searchFromOrSubject(String what, String query) {
        Intent i = new Intent();
        i.setClass(getActivity(), MessageListActivity.class);

        if (accountId != -1) {
            i.putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", accountId);
        }

        if (mailboxId != -1) {
            i.putExtra("com.ixrotix.app.email.activity.MAILBOX_ID", mailboxId);
        }

        if (mailboxType != -1) {
            i.putExtra("com.ixrotix.app.email.activity.MAILBOX_TYPE", mailboxType);
        }
        i.putExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", -1L);

        if (what.equalsIgnoreCase("sender")) {
            i.putExtra("com.ixrotix.app.email.activity.SEARCH_FROM", query);
        }

        if (what.equalsIgnoreCase("subject")) {
            i.putExtra("com.ixrotix.app.email.activity.SEARCH_SUBJECT", query);
        }

        i.putExtra("com.ixrotix.app.email.activity.SEARCH_LOCAL", true);
        i.putExtra("com.ixrotix.app.email.activity.SEARCH_SPECIFIC", true);
        i.putExtra("com.ixrotix.app.email.MessageList_MODE", 5);

        // The result list is shown inside the host activity rather than as a new activity.
        hostActivity.showMessageList(null, i);
    }

    final void updateButtons() {
        final boolean hasGmailAccount = Email.a(getActivity());
        // Type 3 shows only junk, and types 4 and 6 only delete; other types show move, plus
        // archive when Email.a(activity) is true and delete when it is false.
        if (mailboxType == 3) {
            junkButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            archiveButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
            readButton.setVisibility(View.GONE);
            unreadButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            unfavoriteButton.setVisibility(View.GONE);
        } else if (mailboxType == 4 || mailboxType == 6) {
            junkButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            archiveButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
            readButton.setVisibility(View.GONE);
            unreadButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            unfavoriteButton.setVisibility(View.GONE);
        } else {
            junkButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.VISIBLE);
            if (hasGmailAccount) {
                archiveButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                archiveButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            // Outside conversation mode a selected row with 0 in column 6 shows read, else unread;
            // a selected row with 0 in column 7 shows favorite, else unfavorite.
            if (listMode != 3) {
                if (allSelectedMatch(getSelectedIds(), 6, false)) {
                    readButton.setVisibility(View.VISIBLE);
                    unreadButton.setVisibility(View.GONE);
                } else {
                    unreadButton.setVisibility(View.VISIBLE);
                    readButton.setVisibility(View.GONE);
                }

                if (allSelectedMatch(getSelectedIds(), 7, false)) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    unfavoriteButton.setVisibility(View.GONE);
                } else {
                    unfavoriteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.GONE);
                }
            } else {
                // In conversation mode read shows when a selected row has column 12 above 0, and
                // favorite when a selected row's column 6 differs from its column 10.
                if (anySelectedMatch(getSelectedIds(), 12, true)) {
                    readButton.setVisibility(View.VISIBLE);
                    unreadButton.setVisibility(View.GONE);
                } else {
                    unreadButton.setVisibility(View.VISIBLE);
                    readButton.setVisibility(View.GONE);
                }

                if (anySelectedMatch(getSelectedIds(), 6, false)) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    unfavoriteButton.setVisibility(View.GONE);
                } else {
                    unfavoriteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.GONE);
                }
            }
            // An empty selection hides the bar with its animation.
            if (getSelectedIds().size() == 0) {
                updateBulkActionBar(false, true);
            }
        }
    }

    boolean isConversationMode() {
        return listMode == 4;
    }

    boolean isSearchActive() {
        return isSearch;
    }


    final void goBack() {
        ((MessageListActivity) getActivity()).onBackPressed();
    }

    final boolean isActivityGone() {
        // True once the fragment is detached or the host no longer shows the list.
        return getSupportActivity() == null ||
                getActivity() == null || !hostActivity.isListShown();
    }

    void clearStatus() {
        // statusController is only created in onActivityCreated, so earlier calls do nothing.
        if (statusController != null) {
            statusController.a();
        }
    }

    final void updateStatus() {
        // accountAllowsMove chooses whether ExchangeUtils.a or SyncCapability.c decides, for the
        // current mailbox, whether the status is available.
        boolean statusAvailable = accountAllowsMove
                ? ExchangeUtils.a(mailboxId) : SyncCapability.c(mailboxId);
        statusController.a(statusAvailable);
    }


    /** The hosting activity, as the ActionBarSherlock 3.x fragment API named it. */
    MessageListActivity getSupportActivity() {
        return (MessageListActivity) getActivity();
    }

    // The names the selection and menu helpers call.
    static void composeReply(MessageListFragment f, long messageId) {
        // The fragment is passed in so that a helper outside this class can reach the private
        // composeReply.
        f.composeReply(messageId);
    }

    static void setReadFlags(MessageListFragment f, Set<Long> selected, boolean value) {
        // Reaches BulkReadTask through markSetFlagged, with its last argument false.
        f.markSetFlagged(selected, value);
    }

    static void setFavoriteFlags(MessageListFragment f, Set<Long> selected, boolean value) {
        // Reaches BulkFavoriteTask through markSetRead, with its last argument false.
        f.markSetRead(selected, value);
    }

    static void setFavoriteFlagsBulk(MessageListFragment f, Set<Long> selected, boolean value) {
        // Reaches BulkFavoriteTask through markSetReadConversation, with its last argument true.
        f.markSetReadConversation(selected, value);
    }
}
