/*
 * Runs the mail screens in one container, switching among a message list, a conversation view and
 * a single-message view. Each show method adds its fragment under the tag "current_fragment", and
 * the is*Shown checks test the type of the fragment found under that tag. Back, Up, menu, dialog,
 * activity-result and volume-key events are sent on to whichever fragment is current. When a list
 * in mode 4 opens, the previous list is hidden and saved on a stack so that Back can bring it
 * back. Saved instance state is neither restored nor written.
 */
package com.ixrotix.app.email.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.R;
import com.ixrotix.app.email.provider.Mailbox;

import ixrotix.app.FragmentActivity;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.EtpLog;
import ixrotix.util.ScreenPaths;

import java.util.Stack;

public class MessageListActivity extends FragmentActivity {

    /**
     * Raw stack of MessageListFragment objects that are hidden beneath a mode-4 list; only
     * pushListFragment and popListFragment touch it.
     */
    private Stack backStack = new Stack();

    private void pushListFragment(MessageListFragment fragment) {
        backStack.push(fragment);
    }

    /**
     * Returns null when the stack is empty, and the caller then keeps its current list.
     */
    private MessageListFragment popListFragment() {
        if (!backStack.empty())
            return (MessageListFragment) backStack.pop();

        return null;
    }

    /**
     * Set only when the activity is started with the VIEW_MESSAGE action; in that mode Back
     * finishes the activity and Up is not shown.
     */
    private boolean viewOnly;
    private MessageListFragment messageListFragment;
    private MessageViewFragment conversationFragment;
    MessageViewFragment2 messageViewFragment;

    private ViewGroup customActionView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Disable restoring data in first place
        savedInstanceState = null;
        // Passing null means fragments from an earlier instance are not restored, so the startup
        // branch below always builds its fragments from the intent.
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.message_list_activity);

        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        setupActionBar();

        String intentAction = getIntent().getAction();
        if (intentAction != null && "com.ixrotix.intent.action.VIEW_MESSAGE".equals(intentAction)) {
            viewOnly = true;
            // The view-only flag is added to the intent before its extras are passed on, so the
            // conversation fragment receives it in its arguments.
            getIntent().putExtra("com.ixrotix.app.email.MessageView_view_only", true);
            showConversation(getIntent().getExtras());
        } else if (savedInstanceState == null) {
            showMessageList(savedInstanceState, getIntent());
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));

            getSupportActionBar().setDisplayOptions(18);
            getSupportActionBar().setCustomView(R.layout.action_bar_custom);

            customActionView = (ViewGroup) getSupportActionBar().getCustomView();
            // titleView is set only when an action bar exists, and setTitleText depends on it.
            titleView = (TextView) ViewFinder.findView(customActionView, R.id.title);
        }
    }

    void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    /**
     * Each show method adds its fragment rather than replacing the previous one, so several
     * fragments can carry this tag at once.
     */
    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("current_fragment");
    }

    boolean isConversationShown() {
        return getCurrentFragment() instanceof MessageViewFragment;
    }

    boolean isListShown() {
        return getCurrentFragment() instanceof MessageListFragment;
    }

    boolean isMessageViewShown() {
        return getCurrentFragment() instanceof MessageViewFragment2;
    }

    /**
     * Returns true only when a list is the current fragment and that list reports conversation
     * mode.
     */
    boolean isListInSelectionMode() {
        if (!isListShown()) {
            return false;
        }

        MessageListFragment fragment = (MessageListFragment) getCurrentFragment();

        return fragment.isConversationMode();
    }

    protected MessageViewFragment2 getMessageViewFragment() {
        return messageViewFragment;
    }

    /**
     * A negative message id throws before any fragment is created; the ids, the reply flag and the
     * filter are packed under MessageView keys for showMessageView.
     */
    public void openMessageView(long messageId, long mailboxId, boolean disableReply, String messageFilter) {
        if (messageId < 0) {
            throw new IllegalArgumentException("MessageView invalid messageId " + messageId);
        }
        Bundle args = new Bundle();
        args.putLong("com.ixrotix.app.email.MessageView_message_id", messageId);
        args.putLong("com.ixrotix.app.email.MessageView_mailbox_id", mailboxId);
        args.putBoolean("com.ixrotix.app.email.MessageView_disable_reply", disableReply);
        args.putString("com.ixrotix.app.email.MessageView_msg_filter", messageFilter);

        showMessageView(args);
    }

    /**
     * The list's tasks are cancelled before the conversation is stacked above it, and the
     * back-stack entry lets Back pop back to the list.
     */
    public void showConversation(Bundle arguments) {
        getSupportActionBar().setNavigationMode(0);
        getSupportActionBar().setDisplayOptions(18);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!viewOnly);
        setTitleText("");

        if (messageListFragment != null) {
            messageListFragment.cancelTasks();
        }

        conversationFragment = MessageViewFragment.newInstance();
        conversationFragment.setArguments(arguments);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, conversationFragment, "current_fragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Action-bar setup depends on the intent: mode 4 gets a plain bar with Up enabled, and any
     * other mode gets list navigation and logs a page view.
     */
    public void showMessageList(Bundle arguments, Intent messageListIntent) {
        if (getSupportActionBar().getNavigationMode() != 0) {
            getSupportActionBar().setNavigationMode(0);
        }
        if (getSupportActionBar().getDisplayOptions() != 18) {
            getSupportActionBar().setDisplayOptions(18);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(!viewOnly);
        setTitleText("");

        if (messageListFragment != null) {
            messageListFragment.cancelTasks();
        }

        if (messageListIntent != null && messageListIntent.hasExtra("com.ixrotix.app.email.MessageList_MODE")
                && messageListIntent.getIntExtra("com.ixrotix.app.email.MessageList_MODE", 0) == 4) {
            getSupportActionBar().setNavigationMode(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitleText("");
        } else {
            getSupportActionBar().setNavigationMode(1);
            getSupportActionBar().setDisplayOptions(2);

            AnalyticsTracker.trackPageView(MessageListActivity.this, ScreenPaths.openMailPath);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Mode 4 stacks a new list over the current one, with a back-stack entry and flip
        // animations; this path hides messageListFragment, so a list must already exist. Any other
        // mode adds a fresh list with no back-stack entry.
        boolean inSelectionMode = messageListIntent.getIntExtra("com.ixrotix.app.email.MessageList_MODE", 0) == 4;
        if (inSelectionMode) {
            pushListFragment(messageListFragment);

            ft.setCustomAnimations(R.anim.flip_enter, R.anim.flip_leave, R.anim.retreat_enter, R.anim.retreat_leave);
            ft.hide(this.messageListFragment);

            messageListFragment = MessageListFragment.newInstance(messageListIntent);
            messageListFragment.setArguments(arguments);

            // setCustomAnimations applies to the operations added after it, so it is set again
            // before the add.
            ft.setCustomAnimations(R.anim.flip_enter, R.anim.flip_leave, R.anim.retreat_enter, R.anim.retreat_leave);
            ft.add(R.id.fragment_container, messageListFragment, "current_fragment");
            ft.addToBackStack(null);

            ft.commit();
        } else {
            messageListFragment = MessageListFragment.newInstance(messageListIntent);
            messageListFragment.setArguments(arguments);
            ft.add(R.id.fragment_container, messageListFragment, "current_fragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Does the same as showConversation, but for the single-message fragment, and it leaves the
     * list's tasks running.
     */
    public void showMessageView(Bundle arguments) {
        final ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(0);
        ab.setDisplayOptions(18);
        ab.setDisplayHomeAsUpEnabled(!viewOnly);
        setTitleText("");

        messageViewFragment = MessageViewFragment2.newInstance();
        messageViewFragment.setArguments(arguments);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, messageViewFragment, "current_fragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onSearchRequested() {
        // With no list yet, the search key is reported as not handled.
        if (messageListFragment == null) {
            return false;
        }
        return messageListFragment.startLocalSearch();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The missing super call leaves outState empty, which matches onCreate ignoring saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Disable saving data
    }

    /**
     * Back acts according to the current fragment, and an early return consumes the key without
     * popping anything. On the other paths the list's action bar is restored first, and then
     * super.onBackPressed pops the fragment shown above it.
     */
    @Override
    public void onBackPressed() {
        if (isConversationShown()) {
            if (viewOnly || messageListFragment == null) {
                finish();
                return;
            }

            // While the conversation reports swipe enabled, Back is swallowed.
            if (conversationFragment.isSwipeEnabled()) {
                return;
            }

            // A normal list gets navigation mode 1 and a refreshed navigation; a list in
            // conversation mode gets mode 0 and a blank title.
            if (!messageListFragment.isConversationMode()) {
                conversationFragment.clearTasks();
                messageListFragment.clearStatus();
                getSupportActionBar().setNavigationMode(1);
                messageListFragment.refreshNavigation();
                getSupportActionBar().setDisplayOptions(2);
            } else {
                conversationFragment.clearTasks();
                messageListFragment.clearStatus();
                getSupportActionBar().setNavigationMode(0);
                getSupportActionBar().setDisplayOptions(22);
                setTitleText("");
            }
        } else if (isListShown()) {
            // When the list reports that it can show messages, Back is consumed here.
            if (messageListFragment.canShowMessages()) {
                return;
            }

            if (messageListFragment.isConversationMode()) {
                messageListFragment.cancelTasks();

                // Brings back the list that was hidden when this mode-4 list was stacked; if the
                // stack is empty, the current reference is kept.
                MessageListFragment fragment = popListFragment();
                if (fragment != null) {
                    messageListFragment = fragment;
                }

                messageListFragment.clearStatus();
                getSupportActionBar().setNavigationMode(1);
                getSupportActionBar().setDisplayOptions(2);
            }
        } else if (isMessageViewShown()) {
            if (viewOnly || messageListFragment == null) {
                finish();
                return;
            }

            // In search-result mode, Back is swallowed.
            if (messageViewFragment.isSearchResultMode()) {
                return;
            }

            if (!messageListFragment.isConversationMode()) {
                messageViewFragment.resetCurrentView();
                messageListFragment.clearStatus();
                getSupportActionBar().setNavigationMode(1);
                messageListFragment.refreshNavigation();
                getSupportActionBar().setDisplayOptions(2);
            } else {
                messageViewFragment.resetCurrentView();
                messageListFragment.clearStatus();
                getSupportActionBar().setNavigationMode(0);
                getSupportActionBar().setDisplayOptions(22);
                setTitleText("");
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu preparation goes to whichever fragment is current; returning true keeps the menu
        // shown.
        if (isMessageViewShown()) {
            messageViewFragment.onPrepareOptionsMenu(menu);
        } else if (isConversationShown()) {
            conversationFragment.onPrepareOptionsMenu(menu);
        } else if (isListShown()) {
            messageListFragment.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (up) button
        if (item.getItemId() == android.R.id.home) {
            // Up on a plain list with no active search does nothing. In every other case it acts
            // as Back, and the item is still passed to the current fragment below.
            if (isListShown() && !messageListFragment.isConversationMode() && !messageListFragment.isSearchActive()) {
                return true;
            }

            onBackPressed();
        }

        try {
            if (isMessageViewShown()) {
                return messageViewFragment.onOptionsItemSelected(item);
            } else if (isListShown()) {
                return messageListFragment.onOptionsItemSelected(item);
            } else if (isConversationShown()) {
                return conversationFragment.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            EtpLog.info("MessageListActivity", ex.toString());
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 goes to the list and 21 goes to the message view; super is called for
        // every code.
        switch (requestCode) {
            case 11:
                messageListFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 21:
                messageViewFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 20: {
                // The message view shows its own folder picker; no second dialog is returned.
                messageViewFragment.createDialog(id);
                return null;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19: {
                // Ids 10 to 16, 18 and 19 are built by the list fragment; every other id,
                // including 17, returns null.
                return messageListFragment.createDialog(id);
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only while the single-message view is current, and the
        // fragment's return value decides whether they are consumed.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && isMessageViewShown()) {
            return messageViewFragment.handleVolumeKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && isMessageViewShown()) {
            return messageViewFragment.handleVolumeKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Walks up from the given mailbox through parentServerId, adding each name to the front
     * followed by "/". The type's display name is used when there is one, otherwise the stored
     * displayName. For example, mailbox B whose parent A has no parent gives "A/B/". An id with no
     * matching visible row gives "".
     */
    public String buildFolderPath(ContentResolver contentResolver, String mailboxServerId, long accountId) {
        String folderName = "";

        Cursor c = contentResolver.query(
                Mailbox.CONTENT_URI,
                new String[] {
                        "displayName",
                        "parentServerId",
                        "type"},
                "accountKey=? AND type<64 AND flagVisible=1 AND serverId=?",
                new String[] { String.valueOf(accountId), mailboxServerId },
                "displayName");

        boolean isResult = c.moveToFirst();
        while (isResult) {
            String parent = c.getString(1);
            if (parent == null) {
                // The loop stops at a row with no parent; that row is still added after the loop
                // because isResult stays true.
                break;
            }

            int type = c.getInt(2);
            String name = MailboxTypeNames.getInstance(this.getApplicationContext()).getDisplayName(type);
            if (name == null) {
                name = c.getString(0);
            }
            folderName = name + "/" + folderName;
            // Each cursor is closed before the next query replaces it, and the last one is closed
            // after the loop.
            c.close();

            c = contentResolver.query(Mailbox.CONTENT_URI,
                    new String[] {
                            "displayName",
                            "parentServerId",
                            "type"},
                    "accountKey=? AND type<64 AND flagVisible=1 AND serverId=?",
                    new String[] { String.valueOf(accountId), parent },
                    "displayName");

            isResult = c.moveToFirst();
        }

        if (isResult) {
            int type = c.getInt(2);
            String name = MailboxTypeNames.getInstance(this.getApplicationContext()).getDisplayName(type);
            if (name == null) {
                name = c.getString(0);
            }
            folderName = name + "/" + folderName;
        }

        c.close();

        return folderName;
    }

}
