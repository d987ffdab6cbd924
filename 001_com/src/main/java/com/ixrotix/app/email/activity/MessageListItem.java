/*
 * A message row that keeps the message's ids, flags and child views, and toggles its selection
 * when tapped near the checkbox. The checkbox is shown only in selection mode. The tap area
 * reaches from the left edge to just past the checkbox, and it is measured on the first touch
 * after a listener is set. A toggle moves expandState and tells the adapter whether the row is now
 * checked.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrotix.app.email.R;

public class MessageListItem extends LinearLayout {

    private MessageListAdapter selectionListener;
    private boolean touchDown;
    public long messageId;
    public int expandState;

    public long accountId;
    public long mailboxId;
    /**
     * These defaults mark the row as not a thread; isThread needs an id above 0 and more than one
     * message, so a thread of count 1 does not count.
     */
    public long threadId = -1;
    public int threadCount = 0;

    public boolean isThread() {
        return threadId > 0 && threadCount > 1;
    }

    public boolean checked;

    /**
     * The row as MessageListFragment reads it: a the message id, b the mailbox id, k the
     * conversation id; d read, e unread throughout, f starred, g starred throughout. Set by
     * MessageListAdapter.
     */
    public long a;
    public long b;
    public long k;
    public boolean d;
    public boolean e;
    public boolean f;
    public boolean g;

    /**
     * Returns the same value as isThread.
     */
    public boolean a() {
        return isThread();
    }

    public boolean read;
    public boolean starred;
    public boolean flagged;

    public int unreadCount;

    public int colorIndex;

    public String subject;
    public String sender;

    View contentView;
    ImageView checkboxView;
    TextViewSnippet subjectView;
    TextViewSnippet snippetView;
    TextView dateView;
    TextView senderView;
    TextView countView;
    View starView;
    View flagView;
    View threadIndicator;
    ImageView avatarView;
    private boolean selectionMode;

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItem(Context context, AttributeSet attrs,
                           int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setSelectionListener(MessageListAdapter selectionListener, boolean mode) {
        this.selectionListener = selectionListener;
        selectionMode = mode;
        // Clears the cached limit so that the next touch measures it again against the checkbox's
        // new visibility and position.
        hitAreaReady = false;

        if (selectionMode) {
            findViewById(R.id.checkbox).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.checkbox).setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        contentView = findViewById(R.id.content_layout);
        checkboxView = (ImageView) findViewById(R.id.checkbox);
        subjectView = (TextViewSnippet) findViewById(R.id.subject);
        snippetView = (TextViewSnippet) findViewById(R.id.snippet);
        dateView = (TextView) findViewById(R.id.date);
        senderView = (TextView) findViewById(R.id.sender);
        countView = (TextView) findViewById(R.id.conversation_count);
        starView = findViewById(R.id.star);
        flagView = findViewById(R.id.flag);
        threadIndicator = findViewById(R.id.message_thread_indicator);
        avatarView = (ImageView) findViewById(R.id.avatar);
    }

    /**
     * Taps with x below this count as checkbox taps; for example, with density 1.5 and the
     * checkbox's right edge at 60, the offset is (int)(22.5 + 0.5) = 23, so the limit is 83.
     */
    private int checkboxTouchLimit;
    private boolean hitAreaReady;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        int x = (int) ev.getX();
        if (!hitAreaReady) {
            final float density = getContext().getResources().getDisplayMetrics().density;

            int offset = (int) (15 * density + 0.5);
            checkboxTouchLimit = findViewById(R.id.checkbox).getRight() + offset;
            hitAreaReady = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                // DOWN is claimed only in selection mode, so that the matching UP reaches this
                // view.
                handled = selectionMode && x < checkboxTouchLimit;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                if (touchDown && selectionMode && x < checkboxTouchLimit) {
                    // Moves 0 or 1 to 2, and 2 to 1; the row counts as checked only at 2. A new
                    // row therefore goes 0, then 2 (checked), then 1 (unchecked).
                    expandState = (expandState == 0 || expandState == 1) ? 2 : 1;
                    selectionListener.setItemChecked(this, expandState == 2);
                    handled = true;
                }
                break;
        }

        // Touches that were not consumed fall through to LinearLayout, which keeps normal row
        // clicks working.
        if (handled)
            postInvalidate();
        else
            handled = super.onTouchEvent(ev);

        return handled;
    }
}
