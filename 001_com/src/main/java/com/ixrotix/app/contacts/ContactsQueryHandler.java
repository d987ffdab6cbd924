/*
 * Runs contact queries asynchronously and hands the resulting cursor to a ContactsListActivity's
 * adapter. When a query completes, the cursor is closed if the activity is gone or finishing.
 * Otherwise, while a header query is pending, a non-empty result becomes the adapter's header
 * cursor. After that the contacts are either queried directly, or token 42 is started and this
 * pass returns early. A non-header result goes straight to changeCursor, and any saved list state
 * is then restored.
 */
package com.ixrotix.app.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

class ContactsQueryHandler extends AsyncQueryHandler {

    private Context context;
    /**
     * Set before a header query starts. The next completion with a cursor clears it and treats
     * that result as the header.
     */
    protected boolean pendingQuery = false;

    protected final WeakReference activityRef;

    public ContactsQueryHandler(Context context) {
        super(context.getContentResolver());
        this.context = context;
        // The context must be a ContactsListActivity, or this cast throws ClassCastException.
        activityRef = new WeakReference<ContactsListActivity>((ContactsListActivity) context);
    }

    /**
     * Looks up accounts of the exchange type and takes the part after the '@' of the first one's
     * name. With no such accounts it returns at once.
     */
    private void loadAccountDomain(Cursor cursor) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.ixrotix.app.exchange");
        if (accounts.length == 0) {
            return;
        }
        Account account = accounts[0];
        String domain = account.name.split("@")[1];
        ContactsListActivity activity = (ContactsListActivity) activityRef.get();
    }


    public void setPendingQuery(boolean value) {
        this.pendingQuery = value;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

        ContactsListActivity activity = (ContactsListActivity) activityRef.get();
        // Closing here stops the cursor from leaking when no activity is left to take it.
        if (activity == null || activity.isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        // For token 43, the account-domain lookup runs at most once per activity, because the
        // activity's accountDomainLoaded flag is set first.
        if (token == 43) {
            if (!activity.accountDomainLoaded) {
                activity.accountDomainLoaded = true;
                loadAccountDomain(cursor);
            }
        }

        if (cursor != null && pendingQuery) {
            pendingQuery = false;

            // An empty header result is closed and cleared, so the adapter shows no header.
            if (cursor.getCount() > 0) {
                activity.adapter.setHeaderCursor(cursor);
            }
            else {
                cursor.close();
                activity.adapter.setHeaderCursor(null);
            }

            // With headers present in search mode, contacts are queried synchronously and passed
            // on to changeCursor below. Otherwise token 42 is started and this pass ends. Because
            // pendingQuery is now false, that later completion goes straight to changeCursor.
            if (activity.adapter.headerCount != 0 && activity.searchMode) {
                cursor = ContactsListActivity.queryContacts(activity, ContactsListActivity.CONTACTS_PROJECTION);
            }
            else {
                // The selection drops excludedContactId and keeps only contacts in visible groups.
                this.startQuery(42, null, ContactsListActivity.getContactsUri(activity, activity.getQueryText()), ContactsListActivity.CONTACTS_PROJECTION,
                        "_id != " + activity.excludedContactId + " AND in_visible_group=1", null, ContactsListActivity.getSortOrder(activity, ContactsListActivity.CONTACTS_PROJECTION));
                return;
            }
        }

        // Saved list state is applied after the new cursor is set, so it acts on the fresh rows.
        // It is then cleared so it is used only once.
        activity.adapter.changeCursor(cursor);
        if (activity.listState != null) {
            activity.getListView().onRestoreInstanceState(activity.listState);
            activity.listState = null;
        }
    }

}
