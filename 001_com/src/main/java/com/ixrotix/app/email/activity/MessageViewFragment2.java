/*
 * Shows messages one per page in a swipeable pager, driven by a message cursor loaded off the main
 * thread: StartCursorLoadTask starts MessageCursorLoadTask, whose result replaces messageCursor
 * and calls selectPage. The cursor is shared with MessagePagerAdapter, which builds each page from
 * a row, and with the load task, which closes and replaces it. position, pendingPosition and the
 * hasOlder/hasNewer flags decide which row is shown after each load. Toolbar buttons and,
 * depending on a setting, the volume keys act on the shown page or move between pages.
 * onActivityCreated must run before any load completes, because loading, selection and the buttons
 * all use the views it looks up.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.ViewIds;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.mail.view.ETPEmailWebViewPager;
import com.ixrotix.widget.ButtonTouchListener;

import ixrotix.data.SettingsStore;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageViewFragment2 extends Fragment implements OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Current account from the provider; the move-to query limits mailboxes to it.
	 */
	private long accountId;
    /**
     * Null until the first load and after closeCursor; the adapter reports 0 pages while it is
     * null.
     */
    protected Cursor messageCursor;
    protected MessagePagerAdapter pagerAdapter;
    ETPEmailWebViewPager viewPager;
    /**
     * Page last set by selectPage; button clicks and the move-to pick go to it and are dropped
     * while it is null.
     */
    MessageViewController currentView;

    /**
     * Id of the message to open; -1 when the arguments lack it or after requestMoreMessages finds
     * more rows.
     */
    long messageId;
    long mailboxId;
    /**
     * Set from the intent only in list mode 4, where a missing id throws.
     */
    private long conversationId = -1;
    boolean disableReplyArg;
    private boolean disableReply;

    /**
     * Set by requestMoreMessages and cleared by the next applyCursor, which uses them to choose
     * the row after a reload.
     */
    boolean hasOlder = false;
    boolean hasNewer = false;
    boolean showAllMessages = true;
    private boolean hasMailboxSwitch;
    
    private int listMode;
    
    private View leftNavigation;
    private View rightNavigation;
    private TextView positionText;

    protected Context appContext;

    /**
     * Pager index of the shown page, set by onPageSelected.
     */
    int position = 0;
    private int repositionIndex = 0;
    private ImageView refreshButton;
    private ImageView replyButton;
    private ImageView deleteButton;
    private ImageView flagButton;
    private ImageView moveToButton;
    private ImageView conversationButton;
    
    /**
     * Stays -1 until a load finds the message's row.
     */
    int pendingPosition = -1;
    MessageCursorLoadTask cursorLoadTask;
    
    private boolean skipArgumentLoad = false;

    /**
     * The cursor starts null, so the pager is empty until a load completes.
     */
    public static MessageViewFragment2 newInstance() {
    	MessageViewFragment2 f = new MessageViewFragment2();
    	f.messageCursor = null;
    	return f;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Queries, settings and toasts use this application context, which stays valid after the
		// activity goes.
		appContext = getActivity().getApplicationContext();
		if (savedInstanceState != null) {
			applyArguments(savedInstanceState);
		}

		accountId = EmailContent.Account.getCurrentAccountId(appContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(LayoutIds.message_pager_fragment, container, false);

		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		Intent intent = getActivity().getIntent();
		// The mode is 6 when SEARCH_SERVER is set, 5 for ACTION_SEARCH or SEARCH_LOCAL, otherwise
		// the intent's mode, where 4 needs a conversation id.
		listMode = intent.getIntExtra("com.ixrotix.app.email.MessageList_MODE", 0);
		boolean server = intent.getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_SERVER", false);
		if (server) {
			listMode = 6;
		}
		else {
			boolean local = Intent.ACTION_SEARCH.equals(intent.getAction()) || intent.getBooleanExtra("com.ixrotix.app.email.activity.SEARCH_LOCAL", false);
			if (local) {
				listMode = 5;
			}
			else if (listMode == 4) {
				conversationId = getActivity().getIntent().getLongExtra("com.ixrotix.app.email.activity.CONVERSATION_ID", -1);
				if (conversationId == -1) {
					throw new RuntimeException("Invalid conversation id!");
				}
			}
			else {
				// The threading setting picks between the threaded (3) and the flat (1) list mode
				boolean conversations = SettingsStore.getString(getActivity(), "com.ixrotix.app.etpsettings.mail.email_thread", "true").equals("true");
				if (conversations) {
					listMode = 3;
				}
				else {
					listMode = 1;
				}
			}
		}
        
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageId = arguments.getLong("com.ixrotix.app.email.MessageView_message_id");
            mailboxId = arguments.getLong("com.ixrotix.app.email.MessageView_mailbox_id");
            disableReplyArg = arguments.getBoolean("com.ixrotix.app.email.MessageView_disable_reply", false);
        }
        Activity activity = getActivity();
		viewPager = (ETPEmailWebViewPager) activity.findViewById(ViewIds.message_pager);
		// Keeps one page on each side of the shown one built.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new MessagePagerAdapter(this, getSupportFragmentManager());
		// The load finishes only in a later main-thread callback, after this method returns, so
		// the navigation views and buttons looked up below are set before applyCursor and
		// selectPage use them.
		new StartCursorLoadTask(this).execute(new Void[0]);

        leftNavigation = ViewFinder.findView(activity, ViewIds.left_navigation);
        positionText = (TextView) ViewFinder.findView(activity, ViewIds.position_text);
        rightNavigation = ViewFinder.findView(activity, ViewIds.right_navigation);
        leftNavigation.setBackgroundResource(DrawableIds.navigation_background);
        rightNavigation.setBackgroundResource(DrawableIds.navigation_background);
        
        replyButton = (ImageView) ViewFinder.findView(activity, ViewIds.reply_button);
        deleteButton = (ImageView) ViewFinder.findView(activity, ViewIds.delete_button);
        flagButton = (ImageView) ViewFinder.findView(activity, ViewIds.flag_button);
        moveToButton = (ImageView) ViewFinder.findView(activity, ViewIds.move_to_button);
        conversationButton = (ImageView) ViewFinder.findView(activity, ViewIds.conversation_button);
        refreshButton = (ImageView) ViewFinder.findView(activity, ViewIds.refresh_button);
        
        replyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        flagButton.setOnClickListener(this);
        moveToButton.setOnClickListener(this);
        conversationButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        
        replyButton.setOnLongClickListener(this);
        deleteButton.setOnLongClickListener(this);
        flagButton.setOnLongClickListener(this);
        moveToButton.setOnLongClickListener(this);
        conversationButton.setOnLongClickListener(this);
        refreshButton.setOnLongClickListener(this);
        
        LinearLayout menu = (LinearLayout) getActivity().findViewById(ViewIds.menu_bar);
        menu.setOnClickListener(new EmptyClickListener(this));

		// Reads the arguments again with -1 defaults and sets button visibility; it needs the
		// buttons found above.
		readArguments();

        if (!skipArgumentLoad) {
            // Gmail-enabled accounts get the conversation button instead of refresh.
            if (Email.isGmailEnabled(appContext)) {
                conversationButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            } else {
                conversationButton.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (messageId != -1) {
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the shown page's work before the fragment leaves its activity.
        resetCurrentView();
    }

    @Override
    public void onDestroyView() {
        resetCurrentView();
        // Clears the shown page's tasks, then posts a pager refresh that runs after this method
        // returns.
        new NotifyAdapterTask(this).execute(new Void[0]);
        super.onDestroyView();
    }

    /**
     * Builds the move-to dialog for id 20; any other id, or no qualifying mailbox, returns null.
     */
    protected Dialog createDialog(int dialogId) {
        AlertDialog dialog = null;
        switch (dialogId) {
            case 20:
                // The account id is bound as a query argument while the shown mailbox id is
                // concatenated into the clause; rows come ordered by type, then name.
                String boxSelection = "accountKey=? AND _id!= " + mailboxId
                        + " AND type<64 AND type not in (4,3,5,6)  AND flagVisible=1";

                ContentResolver resolver = appContext.getContentResolver();
                Cursor c = resolver.query(Mailbox.CONTENT_URI,
                        new String[]{"_id", "displayName", "type", "parentServerId"},
                        boxSelection, new String[]{String.valueOf(accountId)},
                        "type,displayName");

                ArrayList<Long> mailboxIds = new ArrayList<Long>();
                ArrayList<String> boxNames = new ArrayList<String>();

                Map<String, Long> mailboxNames = new HashMap<String, Long>();
                try {
                    while (c.moveToNext()) {
                        int boxType = c.getInt(2);
                        String mailboxName = MailboxTypeNames.getInstance(appContext).getTypeName(boxType);
                        // Types without a name from MailboxTypeNames use the display name,
                        // prefixed by the parent folder path when parentServerId is set; building
                        // that path needs the host to be a MessageListActivity.
                        if (mailboxName == null) {
                            // For the ones that are not system ones, Display the
                            // display names.
                            if (!TextUtils.isEmpty(c.getString(3))) {
                                String parentPath = ((MessageListActivity) getActivity()).buildFolderPath(resolver, c.getString(3), accountId);
                                mailboxName = parentPath + c.getString(1);
                            } else {
                                mailboxName = c.getString(1);
                            }
                        }

                        boxNames.add(mailboxName);
                        // Equal labels share one key, so the later row's id wins: two boxes named
                        // Work both map to the second id, while boxNames keeps both entries.
                        mailboxNames.put(mailboxName, c.getLong(0));
                    }
                } finally {
                    c.close();
                }

                // With nothing to move to, a toast is shown and no dialog is returned.
                if (boxNames.isEmpty()) {
                    Toast.makeText(getActivity(), StringIds.no_mailboxes_to_move, Toast.LENGTH_SHORT).show();
                    break;
                }

                Collections.sort(boxNames, new CaseInsensitiveComparator(this));

                // Rebuilding the ids after the sort keeps mailboxIds[i] matched to boxArray[i].
                for (String boxName : boxNames) {
                    mailboxIds.add(mailboxNames.get(boxName));
                }

                CharSequence[] boxArray = boxNames.toArray(new CharSequence[boxNames.size()]);
                // The AlertDialog returned and the MailboxPickerDialog shown below offer the same
                // labels; a pick in the former goes through AccountPickListener to the shown page.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(StringIds.move_to_title)
                        .setCancelable(true)
                        .setNegativeButton(StringIds.cancel_action, new DialogCancelListener(this))
                        .setItems(boxArray, new AccountPickListener(this, mailboxNames, boxArray));
                builder.setCancelable(true);
                dialog = builder.create();
                MailboxPickerDialog.newInstance(StringIds.move_to_title, boxArray, mailboxIds)
                        .show(getSupportFragmentManager(), "dialog");

                break;
        }
        return dialog;
    }

    /**
     * Requires the arguments bundle; missing ids default to -1.
     */
    void readArguments() {
        Bundle b = getArguments();

        if (!skipArgumentLoad) {
            messageId = b.getLong("com.ixrotix.app.email.MessageView_message_id", -1);
            mailboxId = b.getLong("com.ixrotix.app.email.MessageView_mailbox_id", -1);
            disableReply = b.getBoolean("com.ixrotix.app.email.MessageView_disable_reply", false);
            hasMailboxSwitch = EmailContent.Account.canMoveMessages(appContext, 1);
        }

        setupButtons();
    }

    /**
     * Gets the pager's fragment for pos, building it if needed, and makes it the toolbar's target.
     * Then updates the arrows and the position text, refreshes the page at position and logs a
     * page view while attached.
     */
    void selectPage(int pos) {
        currentView = (MessageViewController) pagerAdapter.instantiateItem(viewPager, pos);
        int count = messageCursor.getCount();
        updateNavigationArrows(pos, count);
        updatePositionText(pos, count);
        refreshCurrentView();
        if (isAdded()) {
        	AnalyticsTracker.trackPageView(getActivity(), ScreenPaths.readMailPath);
        }
    }

    /**
     * Only hides buttons and never shows any: disableReply hides every action button but refresh,
     * and every button gets a touch-feedback listener.
     */
    private void setupButtons() {
        if (disableReply) {
            replyButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            flagButton.setVisibility(View.GONE);
            moveToButton.setVisibility(View.GONE);
            conversationButton.setVisibility(View.GONE);
        }

        if (skipArgumentLoad) {
            moveToButton.setVisibility(View.GONE);
            conversationButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        }

        if (!hasMailboxSwitch) {
            moveToButton.setVisibility(View.GONE);
        }

        replyButton.setOnTouchListener(new ButtonTouchListener(appContext, replyButton));
        deleteButton.setOnTouchListener(new ButtonTouchListener(appContext, deleteButton));
        flagButton.setOnTouchListener(new ButtonTouchListener(appContext, flagButton));
        moveToButton.setOnTouchListener(new ButtonTouchListener(appContext, moveToButton));
        conversationButton.setOnTouchListener(new ButtonTouchListener(appContext, conversationButton));
        refreshButton.setOnTouchListener(new ButtonTouchListener(appContext, refreshButton));
    }

    /**
     * Steps one row later: position 8 of 10 goes to 9, while position 9 returns false.
     */
    protected boolean moveToNext() {
        int newPos = position;
        if (newPos + 1 < messageCursor.getCount()) {
            newPos++;
            setCurrentPosition(newPos);
            return true;
        } else {
            return false;
        }
    }

    private boolean hasNext() {
        int newPos = position;
        return newPos + 1 < messageCursor.getCount();
    }

    /**
     * Position 0 returns false; otherwise the pager steps one row back.
     */
    protected boolean moveToPrevious() {
        int newPos = position;
        if (newPos > 0) {
            newPos--;
            setCurrentPosition(newPos);
            return true;
        } else {
            return false;
        }
    }

    private boolean hasPrevious() {
        int newPos = position;
        return newPos > 0;
    }

    /**
     * For an empty cursor newPos is -1, which setCurrentPosition ignores.
     */
    private boolean moveToLast() {
        int newPos = messageCursor.getCount() - 1;
        setCurrentPosition(newPos);
        return true;
    }

    private boolean moveToFirst() {
        int newPos = 0;
        setCurrentPosition(newPos);
        return true;
    }

    /**
     * Moves the pager without animation and the shared cursor to pos; -1 is ignored, and so is the
     * cursor move once the cursor is closed. Row 0 also calls onPageSelected directly.
     */
    private void setCurrentPosition(int pos) {
        if (pos != -1) {
            viewPager.setCurrentItem(pos, false);
            if (!messageCursor.isClosed()) {
                messageCursor.moveToPosition(pos);
                if (pos == 0) onPageSelected(pos);
            }
        }
    }
    
    /**
     * Like setCurrentPosition but leaves the pager alone and returns pos unchanged, so applyCursor
     * can pass the result to setAdapterWithPosition; only for row 0 does it also set position and
     * select the page.
     */
    final int syncCursorPosition(int pos) {
        if (pos != -1) {
            if (!messageCursor.isClosed()) {
                messageCursor.moveToPosition(pos);
                if (pos == 0) onPageSelected(pos);
            }
        }
        return pos;
    }
    
    void notifyMessageChanged(long id, boolean select) {
    	if (currentView != null) {
    		currentView.selectMessage(id, select);
    	}
    }
    
    /**
     * Linear scan for the row whose column 0 equals messageId, leaving the cursor on it: ids 40,
     * 37, 35 with messageId 37 give 1, an absent id runs past the end and gives -1, and a closed
     * cursor gives 0.
     */
    final int findMessagePosition() {
    	if (Email.gmailEnabled) Email.logDebug("MessageView: reposition to id=" + messageId);
        int pos = 0;
        
        if (!messageCursor.isClosed()) {
	        messageCursor.moveToPosition(-1);
	        while (messageCursor.moveToNext()) {
	        	if (messageCursor.getLong(0) == messageId) {
	        		break;
	        	}
	            pos++;
	        }
	        if (messageCursor.isAfterLast()) {
	        	pos = -1;
	        }
        }
        repositionIndex = pos;
        return pos;
    }

    /**
     * Requires the host to be a MessageListActivity; applyCursor calls it when a load returns no
     * rows.
     */
    final void goBack() {
        ((MessageListActivity) getActivity()).onBackPressed();
    }

    public boolean isSearchResultMode() { 
    	return false;
    }

    /**
     * data is null when the started activity was cancelled. Request 21 passes SELECTED_ID on to
     * the shown page, then falls through to the default break.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentView();
        Bundle extras = data == null ? null : data.getExtras();
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    long resultMailboxId = extras.getLong("SELECTED_ID");
                    if (currentView != null) {
                        currentView.selectMessage(resultMailboxId, false);
                    }
                }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MessageViewFragment currentView = getCurrentView();
        return currentView != null && currentView.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MessageViewFragment currentView = getCurrentView();
        if (currentView != null) {
            currentView.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Volume keys page only when the volume_behavior setting is anything but "default" in any
     * case. Up goes one row back and wraps from the first row to the last with a toast; down goes
     * forward and wraps from the last to the first. Handled presses return true so they are
     * consumed.
     */
    public boolean handleVolumeKeyDown(int keyCode, KeyEvent event) {
        if (!SettingsStore.getString(appContext, "com.ixrotix.app.etpsettings.mail.volume_behavior", "default")
                .equalsIgnoreCase("default")) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (!moveToPrevious()) {
                    if (moveToLast()) {
                        Toast.makeText(getActivity(), StringIds.wrapped_to_last, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), StringIds.no_more_messages, Toast.LENGTH_SHORT).show();
                        goBack();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (!moveToNext()) {
                    if (moveToFirst()) {
                        Toast.makeText(getActivity(), StringIds.wrapped_to_first, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), StringIds.no_more_messages, Toast.LENGTH_SHORT).show();
                        goBack();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Consumes the matching key-up events under the same setting, so presses handled on key down
     * are not passed on when released.
     */
    public boolean handleVolumeKeyUp(int keyCode, KeyEvent event) {
        if (!SettingsStore.getString(appContext, "com.ixrotix.app.etpsettings.mail.volume_behavior", "default")
                .equalsIgnoreCase("default")) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the work of the page at position, if the pager and an open cursor still exist.
     */
    void resetCurrentView() {
        MessageViewFragment currentView = getCurrentView();
        if (currentView != null) {
            currentView.clearTasks();
        }
    }

    /**
     * Nulling the field makes getCount 0 and getCurrentView null until a new cursor is set.
     */
    final void closeCursor() {
        if (messageCursor != null) {
            messageCursor.close();
            messageCursor = null;
        }
    }

    /**
     * INVISIBLE keeps the arrows' space; pos 0 of 3 hides only the left one, pos 2 of 3 only the
     * right.
     */
    private void updateNavigationArrows(int pos, int count) {
        boolean previous = pos > 0;
        boolean next = pos + 1 < count;
        leftNavigation.setVisibility(previous ? View.VISIBLE : View.INVISIBLE);
        rightNavigation.setVisibility(next ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * getString needs an attached fragment; the text is 1-based, so pos 4 of 10 is formatted with
     * 5 and 10.
     */
    private void updatePositionText(int pos, int count) {
    	if (isAdded()) {
	        String positionTextFormat = getString(StringIds.message_position_format);
	        positionText.setText(String.format(positionTextFormat, pos + 1, count));
    	}
    }

    protected void refreshCurrentView() {
        // MessageViewFragment is assigned to MenuRefreshListener here, so it implements that
        // interface.
        MenuRefreshListener refreshListener = getCurrentView();
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = true;
        int id = v.getId();
        if (id == ViewIds.delete_button) {
            Toast.makeText(getActivity(), StringIds.forward_hint, Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.flag_button) {
            Toast.makeText(getActivity(), StringIds.reply_hint, Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.reply_button) {
            Toast.makeText(getActivity(), StringIds.reply_all_hint, Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.move_to_button) {
            Toast.makeText(getActivity(), StringIds.move_to_hint, Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.conversation_button) {
            Toast.makeText(getActivity(), StringIds.conversation_hint, Toast.LENGTH_SHORT).show();
        } else if (id == ViewIds.refresh_button) {
            Toast.makeText(getActivity(), StringIds.delete_hint, Toast.LENGTH_SHORT).show();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        MessageViewController currentView = this.currentView;
        if (currentView != null) {
            if (id == ViewIds.delete_button) {
                currentView.setDeleted(false);
            } else if (id == ViewIds.flag_button) {
                currentView.setFlagged(false);
            } else if (id == ViewIds.reply_button) {
                currentView.setRead(false);
            } else if (id == ViewIds.move_to_button) {
                getActivity().showDialog(20);
            } else if (id == ViewIds.conversation_button) {
                currentView.selectMessage(-1, true);
            } else if (id == ViewIds.refresh_button) {
                currentView.reloadMessage();
            }
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
        boolean result = id == ViewIds.left_navigation || id == ViewIds.right_navigation;
		return result;
	}

	private void applyArguments(Bundle b) {
		
	}
	
	/**
	 * Returns the pager's fragment at position, building it if needed, or null before the pager,
	 * adapter and an open cursor exist.
	 */
	MessageViewFragment getCurrentView() {
		if (pagerAdapter != null && viewPager != null && position != -1 && messageCursor != null &&
				!messageCursor.isClosed()) {
			return (MessageViewFragment) pagerAdapter.instantiateItem(viewPager, position);
		}
		return null;
	}

	/**
	 * Starts a fresh load chain; the current cursor stays in use until applyCursor closes it.
	 */
	protected void restartCursorLoad() {
		new StartCursorLoadTask(this).execute(new Void[0]);
	}

	/**
	 * Rows are newest first, so older means a next row and newer a previous one; if the asked
	 * direction has none, the other is tried, so position 0 of 5 asking newer sets hasOlder. A
	 * true result clears messageId, and applyCursor consumes the flags on the next load.
	 */
	protected boolean requestMoreMessages(String direction) {
		if (direction.equalsIgnoreCase("older")) {
			hasOlder = hasNext();
			if (!hasOlder) hasNewer = hasPrevious();
		}
		else if (direction.equalsIgnoreCase("newer")) {
			hasNewer = hasPrevious();
			if (!hasNewer) hasOlder = hasNext();
		}
        if (hasNewer || hasOlder) {
            this.messageId = -1; // reposition
        }
		return hasOlder || hasNewer;
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int newPos) {
		position = newPos;
		messageCursor.moveToPosition(position);
		selectPage(position);
	}

    /** The fragment manager of the hosting activity, as the ActionBarSherlock 3.x fragment API named it. */
    android.support.v4.app.FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
