/*
 * Binds mailbox rows from a cursor to list items. newView inflates the row layout and caches its
 * child views in a MailboxViewHolder tag, and bindView fills those views from the current row. The
 * column index fields must match the order of fullProjection, which MailboxLoadTask uses to build
 * the cursor it hands to this adapter; projection is the same minus the last column and is used
 * for the database query. Inbox (type 3) and outbox (type 6) rows show counts kept on the host
 * MailboxList by MailboxCountTask, while other rows show the cursor's unread column.
 * setItemChecked ties a row's sync switch to the mailbox's sync setting.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.email.DrawableIds;
import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.ViewIds;

class MailboxListAdapter extends CursorAdapter {
    //columns of the mailbox query
    public final String[] projection = { "_id", "displayName", "unreadCount",
                                             "type",
                                             "syncInterval",
                                             "serverId", "parentServerId" };

    //add folderPath for sort hierarchal
    public final String[] fullProjection = { "_id", "displayName", "unreadCount",
            "type",
            "syncInterval",
            "serverId", "parentServerId", "fullPath"};

    //index
    public final int idColumn = 0;
    public final int nameColumn = 1;
    public final int unreadColumn = 2;
    public final int typeColumn = 3;
    public final int syncIntervalColumn = 4;
    public final int serverIdColumn = 5;
    public final int parentServerIdColumn = 6;

    //fullPathColumn is folderPath
    public final int fullPathColumn = 7;

    /**
     * Used by bindView for MailboxTypeNames lookups.
     */
    Context context;
    final MailboxListFragment fragment;
    private LayoutInflater inflater;

    /**
     * Create a new adapter to encapsulate the mailbox list.
     */
    public MailboxListAdapter(MailboxListFragment fragment, Context context) {
        // Starts with no cursor; MailboxLoadTask supplies one later through changeCursor.
        super(context, null);
        this.fragment = fragment;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * "Checked" means sync is turned off. The row's mailbox id, which bindView stores in downTime,
     * is passed to setSyncOff, or to setSyncDefault when the switch is cleared.
     */
    public void setItemChecked(MailboxListItem item, boolean checked) {
        ImageView toggleView = ((ImageView) item.findViewById(ViewIds.syncToggle));
        if (checked) {
            toggleView.setBackgroundResource(DrawableIds.toggleChecked);
            fragment.mailboxList.setSyncOff(item.downTime);
        } else {
            toggleView.setBackgroundResource(DrawableIds.toggleUnchecked);
            fragment.mailboxList.setSyncDefault(item.downTime);
        }
    }

    /**
     * Bind view from Cursor
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MailboxListItem mailboxListItem = (MailboxListItem) view;
        mailboxListItem.setListener(this);
        // downTime carries the mailbox _id so that setItemChecked can tell MailboxList which
        // mailbox to change.
        mailboxListItem.downTime = cursor.getLong(idColumn);

        MailboxViewHolder holder = (MailboxViewHolder) view.getTag();

        // Figure out how many levels of parents are above this mailbox.
        String parentList = cursor.getString(fullPathColumn);
        // The depth is found by deleting every character except "^" and counting the rest.
        // "Inbox^Work^Old" leaves "^^", giving an indent of 80 pixels. A top-level "Inbox" leaves
        // "", so the indent view is hidden with 0 padding.
        String cleaned = parentList.replaceAll("[^\\^]", "");
        if (cleaned.length() == 0) {
            holder.indentView.setVisibility(View.GONE);
        } else {
            holder.indentView.setVisibility(View.VISIBLE);
        }
        holder.indentView.setPadding(cleaned.length() * 40, 0, 0, 0);


        //adjust the name & sub. info.
        int mailboxType = cursor.getInt(typeColumn);
        MailboxTypeNames types = MailboxTypeNames.getInstance(context);
        // Known mailbox types get their name from MailboxTypeNames; null means the type has none,
        // so the stored displayName is shown instead.
        String mailboxName = types.getName(mailboxType);
        String subLabel = null;
        if (mailboxName == null) {
            mailboxName = cursor.getString(nameColumn);
        }
        if (mailboxName != null) {
            holder.nameView.setText(mailboxName);
        }
        if (subLabel != null) {
            holder.subtitleView.setText(null);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        //create Count String
        int count = -1;
        String countString = null;
        // Inbox (3) and outbox (6) show the message totals from MailboxCountTask. Every other type
        // parses the unread column, which MailboxLoadTask writes with String.valueOf of an int. If
        // that column is null, count stays -1 and no badge is shown.
        switch (mailboxType) {
            case 3:
                count = fragment.mailboxList.inboxCount;
                countString = String.valueOf(count);
                break;
            case 6:
                count = fragment.mailboxList.outboxCount;
                countString = String.valueOf(count);
                break;
            default:
                countString = cursor.getString(unreadColumn);
                if (countString != null) {
                    count = Integer.valueOf(countString);
                }
                break;
        }

        //sync Toggle Button Status
        int syncInterval = cursor.getInt(syncIntervalColumn);
        // The sync switch, and swiping, are only offered on Exchange accounts, and never for types
        // 3, 4 or 6.
        if (fragment.mailboxList.isExchange && mailboxType != 3
                && mailboxType != 6
                && mailboxType != 4) {
            holder.toggleView.setVisibility(View.VISIBLE);
            mailboxListItem.swipeEnabled = true;
            // A mailbox whose sync interval is in none mode shows as checked, matching
            // setItemChecked, where checked means sync off.
            if (fragment.mailboxList.isSyncNoneMode(syncInterval)){
                mailboxListItem.selected= true;
                holder.toggleView.setBackgroundResource(DrawableIds.toggleChecked);
            } else {
                mailboxListItem.selected= false;
                holder.toggleView.setBackgroundResource(DrawableIds.toggleUnchecked);
            }
        } else {
            mailboxListItem.swipeEnabled = false;
            holder.toggleView.setVisibility(View.GONE);
        }

        //set the count badge
        if (count > 0) {
            holder.countBadge.setVisibility(View.VISIBLE);
            holder.countBadge.setBackgroundResource(DrawableIds.countBadgeBackground);
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            //types 3 to 6 show the count in the sync count view
            switch (mailboxType) {
                case 3:
                case 4:
                case 5:
                case 6:
                    holder.unreadCountView.setVisibility(View.GONE);
                    holder.syncCountView.setVisibility(View.VISIBLE);
                    holder.syncCountView.setText(countString);
                    break;
                default:
                    holder.syncCountView.setVisibility(View.GONE);
                    holder.unreadCountView.setVisibility(View.VISIBLE);
                    holder.unreadCountView.setText(countString);
                    break;
            }
        } else {
            // INVISIBLE keeps the badge's layout space, unlike the GONE used for the two count
            // views.
            holder.countBadge.setVisibility(View.INVISIBLE);
            holder.nameView.setTypeface(Typeface.DEFAULT);
            holder.syncCountView.setVisibility(View.GONE);
            holder.unreadCountView.setVisibility(View.GONE);
        }

        //display the name according to type,it has different image
        holder.typeIconView.setImageDrawable(MailboxTypeNames.getInstance(context).getIcon(mailboxType));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the ListView to attach it. bindView casts the root to MailboxListItem, so
        // the layout's root must be that class.
        View view = inflater.inflate(LayoutIds.mailboxListItem, parent, false);

        // Get the views to bind to
        MailboxViewHolder holder = new MailboxViewHolder(this);
        holder.indentView = (ImageView) view.findViewById(ViewIds.indent);
        holder.nameView = (TextView) view.findViewById(ViewIds.mailboxName);
        holder.subtitleView = (TextView) view.findViewById(ViewIds.mailboxSubtitle);
        holder.countBadge = view.findViewById(ViewIds.countBadge);
        holder.unreadCountView = (TextView) view.findViewById(ViewIds.unreadCount);
        holder.syncCountView = (TextView) view.findViewById(ViewIds.syncCount);
        holder.toggleView = view.findViewById(ViewIds.syncToggle);
        holder.typeIconView = (ImageView) view.findViewById(ViewIds.folderIcon);
        view.setTag(holder);
        return view;
    }

}
