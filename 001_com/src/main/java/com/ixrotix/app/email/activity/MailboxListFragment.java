/*
 * Shows the mailboxes of one account in a list and returns the one the user picks to the host
 * MailboxList as an activity result. Once the activity exists, it builds the adapter and starts
 * MailboxLoadTask. The end of each load and each resume start MailboxCountTask for the inbox and
 * outbox counts. The context menu can sync, open or empty a mailbox. onDestroy cancels both tasks
 * and releases the adapter's cursor.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.MenuIds;
import com.ixrotix.app.email.ViewIds;

public class MailboxListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * The host that the tasks and adapter read the account id, the inbox and outbox ids and
     * counts, and the Exchange flag from; it is set by the constructor or by onAttach.
     */
    MailboxList mailboxList;
    /* package */ MailboxListAdapter adapter;

    private ListView listView;
    private MailboxLoadTask loadTask;
    private MailboxCountTask countTask;

    public MailboxListFragment() {
    }

    public MailboxListFragment(MailboxList mailboxList) {
        this.mailboxList = mailboxList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is only replaced when the activity really is a MailboxList; otherwise the value
        // given to the constructor is kept.
        if (activity instanceof MailboxList) {
            mailboxList = (MailboxList) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list view exists only from this point on. The adapter must be created before the
        // load starts, because MailboxLoadTask reads its projections and column indices.
        listView = getListView();
        listView.setOnItemClickListener(this);
        // Row children are kept from taking focus so that taps reach onItemClick for the whole
        // row.
        listView.setItemsCanFocus(false);
        adapter = new MailboxListAdapter(this, getActivity());
        setListAdapter(adapter);
        registerForContextMenu(listView);
        loadTask = new MailboxLoadTask(this, mailboxList.accountId);
        loadTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        //refresh every resume
        refreshCounts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //if still in progress ,then cancel
        ActivityUtils.cancelTask(loadTask);
        loadTask = null;

        //cancel countTask
        ActivityUtils.cancelTask(countTask);
        countTask = null;

        //release the adapter's cursor
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            getActivity().stopManagingCursor(cursor);
        }
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // id is the row's _id column, which is the mailbox id.
        returnSelection(id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Build the context menu
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item is the adapter's cursor positioned on the pressed row.
        Cursor cursor = (Cursor) listView.getItemAtPosition(info.position);

        //get mailboxName by cursor
        MailboxTypeNames types = MailboxTypeNames.getInstance(mailboxList);
        String mailboxName = types.getName(Integer.valueOf(cursor.getString(adapter.typeColumn)));
        if (mailboxName == null) {
            mailboxName = cursor.getString(adapter.nameColumn);
        }
        menu.setHeaderTitle(mailboxName);
        int type = cursor.getInt(adapter.typeColumn);
        // Types 6 and 7 get the reduced menu; every other type gets the full menu.
        if (type == 6 || type == 7) {
            getActivity().getMenuInflater().inflate(MenuIds.mailboxContextReduced, menu);
        } else {
            getActivity().getMenuInflater().inflate(MenuIds.mailboxContext, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuId = item.getItemId();
        if (menuId == ViewIds.menuSync) {
            mailboxList.startSync(info.id);
        } else if (menuId == ViewIds.menuOpen) {
            returnSelection(info.id);
        } else if (menuId == ViewIds.menuEmpty) {
            emptyMailbox(info.id);
        }
        return super.onContextItemSelected(item);
    }


    /* package */ final void refreshCounts() {
        // Recount the inbox and outbox messages
        if (mailboxList.accountId != -1 && adapter.getCursor() != null) {
            // Counting needs an account and a loaded list. A task still running is cancelled, so
            // its onPostExecute does not run and cannot overwrite newer counts.
            if (countTask != null && countTask.getStatus() != AsyncTask.Status.FINISHED) {
                countTask.cancel(true);
            }
            // execute returns the task itself, so the cast only restores its type.
            countTask = (MailboxCountTask) new MailboxCountTask(this).execute();
        }
    }

    /**
     * Returns the chosen mailbox to the caller in the result intent and closes the list.
     *
     * @param mailboxId Id of the mailbox that is chosen by the user
     */
    private void returnSelection(long mailboxId) {
        // The caller reads the chosen id from the "SELECTED_ID" extra. Finishing the host delivers
        // the result and closes the list.
        Bundle b = new Bundle();
        b.putLong("SELECTED_ID", mailboxId);
        Intent intent = new Intent();
        intent.putExtras(b);
        mailboxList.setResult(Activity.RESULT_OK, intent);
        mailboxList.finish();
    }

    private void emptyMailbox(long mailboxId) {
        MailboxEmptyTask task = new MailboxEmptyTask(this, mailboxId);
        task.execute();
    }
}
