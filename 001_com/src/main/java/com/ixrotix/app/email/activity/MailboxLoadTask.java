/*
 * Builds, on a background thread, the ordered cursor of one account's visible mailboxes, then
 * hands it to the adapter on the UI thread and starts a recount. It queries mailboxes with type
 * below 64 and flagVisible set, and gives each a full path of ancestor names by following
 * parentServerId upward with repeated queries. It also stores the inbox (type 3) and outbox (type
 * 6) ids in the host MailboxList. Rows are written into a MatrixCursor in three passes: the first
 * type 0 mailbox, then type 1 and 2 folders in path order, then each type above 2 followed by the
 * type 1 folders whose top ancestor carries that type's name.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.provider.Mailbox;

import java.util.ArrayList;
import java.util.Collections;

class MailboxLoadTask extends AsyncTask<Void, Void, Cursor> {
    final MailboxListFragment fragment;
    /**
     * Set from the constructor's accountId, and used only as the accountKey filter in every query.
     */
    private long mailboxId;

    public MailboxLoadTask(MailboxListFragment fragment, long accountId) {
        this.fragment = fragment;
        this.mailboxId = accountId;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadMailboxes();
    }

    @Override
    protected void onPostExecute(Cursor mailboxes) {
        onMailboxesLoaded(mailboxes);
    }

    //builds the "^"-terminated names of the folder's ancestors, outermost first
    private String buildParentPath(String parentId) {
        // Looks up the parent by serverId within the same account and visibility filter. If
        // several rows match, the first one by displayName is used.
        Cursor cursor = fragment.mailboxList.managedQuery(Mailbox.CONTENT_URI,
                new String[] { "displayName", "parentServerId", "type" },
                "accountKey=? AND type<64 AND flagVisible=1 AND serverId=?",
                new String[] { String.valueOf(mailboxId), parentId},
                "displayName");
        String result = "";
        String tempResult = "";
        boolean moveToFirst = cursor.moveToFirst();
        // While the folder just found has its own parent, its name plus "^" is prepended and its
        // parent is queried. Example: if Work's parent is Projects and Projects' parent is Inbox
        // (which has no parent), the first pass adds "Projects^" and queries Inbox. The second
        // pass breaks, and the code after the loop adds "Inbox^", giving "Inbox^Projects^".
        while (moveToFirst) {
            String temp2 = cursor.getString(1);
            // A null parentServerId marks a top-level folder. Breaking here leaves moveToFirst
            // true, so the block after the loop still adds this last name.
            if (temp2 == null) {
                break;
            }
            String temp3 = MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext())
                    .getName(cursor.getInt(2));
            if (temp3 == null) {
                temp3 = cursor.getString(0);
            }
            tempResult = temp3 + "^";
            // Prepending keeps the outermost ancestor first, because each query climbs one level
            // higher.
            result = tempResult + result;
            fragment.mailboxList.stopManagingCursor(cursor);
            cursor.close();
            // Each cursor is detached and closed before the variable is pointed at the next query,
            // so only one is open at a time.
            cursor =
                    fragment.mailboxList.managedQuery(Mailbox.CONTENT_URI, new String[] {
                            "displayName", "parentServerId", "type" },
                            "accountKey=? AND type<64 AND flagVisible=1 AND serverId=?",
                            new String[] {
                                    String.valueOf(mailboxId), temp2 },
                            "displayName");
            moveToFirst = cursor.moveToFirst();
            tempResult = "";
        }

        // This is true only after a break. If a lookup found no row (for example, a hidden
        // parent), the chain ends without that name. If the first lookup fails, the result is ""
        // and the caller's path is just the mailbox name.
        if (moveToFirst) {
            String temp2 = MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext())
                    .getName(cursor.getInt(2));
            if (temp2 == null) {
                temp2 = cursor.getString(0);
            }
            tempResult = temp2 + "^";
            result = tempResult + result;
        }
        fragment.mailboxList.stopManagingCursor(cursor);
        cursor.close();
        return result;
    }

    protected Cursor loadMailboxes() {

        // The cursor takes the adapter's fullProjection, so the adapter's column indices apply to
        // it.
        MatrixCursor newCursor = new MatrixCursor(fragment.adapter.fullProjection);
        ArrayList<String[]> mailboxes = new ArrayList<String[]>();
        Cursor mailboxesCursor =
                fragment.mailboxList.managedQuery(Mailbox.CONTENT_URI, fragment.adapter.projection,
                        "accountKey=? AND type<64 AND flagVisible=1",
                        new String[] { String.valueOf(mailboxId)},
                        "type,displayName");
        // Resetting to -1 before the scan makes an account without an inbox or outbox read as -1
        // in MailboxCountTask.
        fragment.mailboxList.inboxId = -1;
        fragment.mailboxList.outboxId = -1;
        // On an empty result, isAfterLast is already true, so the loop is skipped.
        mailboxesCursor.moveToFirst();

        while (!mailboxesCursor.isAfterLast()) {

            String[] mailboxValues;

            // Only mailboxes with a parent get a looked-up path; a top-level mailbox's path is
            // just its own name.
            if (mailboxesCursor.getString(fragment.adapter.parentServerIdColumn) != null) {
                String parentPath =
                        buildParentPath(mailboxesCursor.getString(fragment.adapter.parentServerIdColumn));
                // Every value is stored as a String in fullProjection order; numeric columns go
                // through String.valueOf, and bindView parses them back.
                mailboxValues = new String[] {
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.idColumn)),
                        mailboxesCursor.getString(fragment.adapter.nameColumn),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.unreadColumn)),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.typeColumn)),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.syncIntervalColumn)),
                        mailboxesCursor.getString(fragment.adapter.serverIdColumn),
                        mailboxesCursor.getString(fragment.adapter.parentServerIdColumn),
                        parentPath +
                                mailboxesCursor.getString(fragment.adapter.nameColumn) };
            } else {
                mailboxValues = new String[] {
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.idColumn)),
                        mailboxesCursor.getString(fragment.adapter.nameColumn),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.unreadColumn)),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.typeColumn)),
                        String.valueOf(mailboxesCursor.getInt(fragment.adapter.syncIntervalColumn)),
                        mailboxesCursor.getString(fragment.adapter.serverIdColumn),
                        mailboxesCursor.getString(fragment.adapter.parentServerIdColumn),
                        mailboxesCursor.getString(fragment.adapter.nameColumn) };
            }
            mailboxes.add(mailboxValues);
            //remember the ids of the inbox and outbox
            long id = mailboxesCursor.getInt(fragment.adapter.idColumn);
            // If several mailboxes share type 3 or 6, the last one in query order (type, then
            // displayName) wins.
            switch (mailboxesCursor.getInt(fragment.adapter.typeColumn)) {
                case 3:
                    fragment.mailboxList.inboxId = id;
                    break;
                case 6:
                    fragment.mailboxList.outboxId = id;
                    break;
            }
            mailboxesCursor.moveToNext();
        }
        fragment.mailboxList.stopManagingCursor(mailboxesCursor);
        mailboxesCursor.close();
        //sort by full path
        Collections.sort(mailboxes, new MailboxPathComparator(this));

        // The list is now in case-insensitive path order. This pass writes at most one row, the
        // first type 0 mailbox, which the break stops at.
        for (int MailBoxes = 0; MailBoxes < mailboxes.size(); MailBoxes++) {
            String[] toWriteToCursor = { mailboxes.get(MailBoxes)[fragment.adapter.idColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.nameColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.unreadColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.typeColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.syncIntervalColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.serverIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.parentServerIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.fullPathColumn] };
            if (Integer.valueOf(mailboxes.get(MailBoxes)[fragment.adapter.typeColumn]) == 0) {
                // the first mailbox of type 0 goes on top
                newCursor.addRow(toWriteToCursor);
                break;
            }
        }

        for (int MailBoxes = 0; MailBoxes < mailboxes.size(); MailBoxes++) {
            String[] toWriteToCursor = { mailboxes.get(MailBoxes)[fragment.adapter.idColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.nameColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.unreadColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.typeColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.syncIntervalColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.serverIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.parentServerIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.fullPathColumn] };
            // The first "^" segment is the top ancestor's name, or the mailbox's own name at top
            // level; "Inbox^Work" gives "Inbox".
            String checkFolderName = mailboxes.get(MailBoxes)[fragment.adapter.fullPathColumn].split("\\^")[0];
            // This pass adds type 1 folders whose top ancestor name is not the name of type 3, 4,
            // 5 or 6, plus every type 2 folder, in path order. The type 1 folders skipped here are
            // written in the next pass under their top folder.
            if ((Integer.valueOf(mailboxes.get(MailBoxes)[fragment.adapter.typeColumn]) == 1
                    && !MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext()).getName(3).equals(checkFolderName)
                    && !MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext()).getName(4).equals(checkFolderName)
                    && !MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext()).getName(5).equals(checkFolderName)
                    && !MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext()).getName(6).equals(checkFolderName))
                    || Integer.valueOf(mailboxes.get(MailBoxes)[fragment.adapter.typeColumn]) == 2) {
                // type 1 folders not nested under a type 3 to 6 folder, and all type 2 folders
                newCursor.addRow(toWriteToCursor);
            }
        }
        //sort by type
        Collections.sort(mailboxes, new MailboxTypeComparator(this));

        // Collections.sort is stable, so rows of equal type keep the path order from the previous
        // sort. Both this loop and the inner loop therefore walk same-type rows by path. Type
        // order is textual, so "10" comes before "3".
        for (int MailBoxes = 0; MailBoxes < mailboxes.size(); MailBoxes++) {
            String[] toWriteToCursor = { mailboxes.get(MailBoxes)[fragment.adapter.idColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.nameColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.unreadColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.typeColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.syncIntervalColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.serverIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.parentServerIdColumn],
                    mailboxes.get(MailBoxes)[fragment.adapter.fullPathColumn] };
            int temp = Integer.valueOf(mailboxes.get(MailBoxes)[fragment.adapter.typeColumn]);
            if (temp > 2) {
                newCursor.addRow(toWriteToCursor);
                // type 1 folders nested under this folder follow it
                for (int innerFolders = 0; innerFolders < mailboxes.size(); innerFolders++) {
                    String[] secondToWriteToCursor =
                            { mailboxes.get(innerFolders)[fragment.adapter.idColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.nameColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.unreadColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.typeColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.syncIntervalColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.serverIdColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.parentServerIdColumn],
                                    mailboxes.get(innerFolders)[fragment.adapter.fullPathColumn] };
                    String checkFolderName1 = mailboxes.get(innerFolders)[fragment.adapter.fullPathColumn].split("\\^")[0];
                    if (Integer.valueOf(mailboxes.get(innerFolders)[fragment.adapter.typeColumn]) == 1
                            && MailboxTypeNames.getInstance(fragment.mailboxList.getApplicationContext()).getName(temp).equals(checkFolderName1)) {
                        newCursor.addRow(secondToWriteToCursor);
                    }
                }
            }
        }

        // A cancelled load closes its cursor and returns null instead of an open cursor nobody
        // will use.
        if (isCancelled()) {
            newCursor.close();
            newCursor = null;
        }

        return newCursor;
    }

    protected void onMailboxesLoaded(Cursor cursor) {
        //show the loaded mailboxes
        if (cursor == null || cursor.isClosed() || !fragment.isAdded()) {
            return;
        }
        Cursor oldCursor = fragment.adapter.getCursor();
        if (oldCursor != null) {
            // The old cursor is detached from the activity before changeCursor closes it.
            fragment.getActivity().stopManagingCursor(oldCursor);
        }
        //refresh ui
        fragment.adapter.changeCursor(cursor);
        //refresh the counts for the new list
        fragment.refreshCounts();
    }
}
