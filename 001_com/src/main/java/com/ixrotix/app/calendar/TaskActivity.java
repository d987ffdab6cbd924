/*
 * Lists tasks with a quick-add field and a selection panel for bulk actions. Clicking a row opens
 * TaskInfoActivity; selected ids live in the adapter's set, and the panel's done and delete
 * buttons act on that set through forEachSelected or deleteTasks and then clear it.
 * setPanelVisible shows or hides the panel with an animation, and the end of the show animation
 * refreshes the adapter. The activity is registered under "task" in ActivityRegistry from onCreate
 * until onDestroy, where the loader is cancelled and the adapter's cursor dropped.
 */
package com.ixrotix.app.calendar;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrotix.widget.ButtonTouchListener;

import ixrotix.app.ListActivity;
import ixrotix.app.NotificationManager;
import ixrotix.data.TaskUris;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.EtpLog;

import java.util.HashSet;
import java.util.Set;

public class TaskActivity extends ListActivity implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {
    /**
     * Gates logMessage; set to true as declared.
     */
    private static boolean debugLogging = true;

    private ListView taskList;
    private View emptyPanel;
    private EditText titleInput;
    private ImageButton sendButton;
    TaskAdapter taskAdapter;
    TaskCursorHolder taskCursorHolder;

    private TaskLoader taskLoader;
    private BroadcastReceiver changeReceiver = new ChangeReceiver(this);
    private Button addButton;
    private Button clearButton;
    private ContentObserver taskObserver = new TaskObserver(this, new Handler());
    private ContentResolver contentResolver;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set; removed first thing in onDestroy.
        ActivityRegistry.addActivity("task", this);
        setContentView(LayoutRes.task_activity);

        emptyPanel = (View) findViewById(IdRes.selection_panel);
        addButton = (Button) findViewById(IdRes.done_button);
        clearButton = (Button) findViewById(IdRes.delete_button);
        addButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        titleInput = (EditText) findViewById(IdRes.task_title_input);
        titleInput.setOnKeyListener(new KeyListener(this));

        sendButton = (ImageButton) findViewById(IdRes.add_task_button);
        sendButton.setOnClickListener(this);
        sendButton.setOnTouchListener(new ButtonTouchListener(this, sendButton));

        taskList = getListView();

        taskList.setOnItemClickListener(this);
        // Row children do not take focus, so row clicks reach onItemClick.
        taskList.setItemsCanFocus(false);
        taskAdapter = new TaskAdapter(this);

        setListAdapter(taskAdapter);

        contentResolver = getContentResolver();

        taskLoader = new TaskLoader(this);
        // Loading starts once, in onCreate; resuming does not restart it.
        taskLoader.execute();
    }

    /**
     * New intents are ignored and the list is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override protected void onResume() {
		super.onResume();

        // Cancel task notification
        EtpLog.info("ETPTaskActivity", "cancel task notification");
        // Cancels notification tag "com.ixrotix.app.calendar", id 1, on every resume.
        NotificationManager.getInstance2(this).cancel2("com.ixrotix.app.calendar", 1);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity("task", this);
        super.onDestroy();
        // Cancelled after the superclass teardown; clearing the field and the adapter cursor
        // releases the loader and the list data.
        CalendarIntentHelper.cancelTask(taskLoader);
        taskLoader = null;
        taskAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Each row view is cast to TaskItemView; its taskId becomes the last URI segment, e.g.
        // CONTENT_URI/42.
        TaskItemView taskItemView = (TaskItemView) v;
        logMessage("" + taskItemView.taskId);
        Uri uri = Uri.withAppendedPath(TaskUris.CONTENT_URI, Long.toString(taskItemView.taskId));

        Intent intent = new Intent(Intent.ACTION_VIEW );
        intent.setData( uri );
        // The explicit class makes this VIEW intent open TaskInfoActivity.
        intent.setClassName(this, TaskInfoActivity.class.getName());
        startActivity(intent);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.task_menu, menu);

        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare so the selection group follows the current selection
        // size.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.task_menu, menu);

        boolean isAnythingSelected = taskAdapter.getSelectedIds().size() > 0;
        menu.setGroupVisible(IdRes.selection_group, isAnythingSelected);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        if (item.getItemId() == IdRes.clear_selection) {
            clearSelection();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void openEditTask() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setClassName(this, EditTask.class.getName());
        startActivity(intent);
    }

    final void addTaskFromInput() {
        
        String addText = titleInput.getText().toString();
        // Blank or whitespace-only input opens the full editor instead of adding an empty task.
        if (addText.toString().trim().length() == 0) {
            openEditTask();
            return;
        }

        // New tasks start incomplete, at priority 0, visible and dirty.
        TaskRecord t = new TaskRecord();
        t.title = addText;

        t.completed = 0;
        t.priority = 0;
        t.visible = 1;
        t.dirty = 1;
		TaskRecord.insert(this, t);
        Toast.makeText(TaskActivity.this, StringRes.task_added, Toast.LENGTH_SHORT).show();
        titleInput.setText("");
        titleInput.clearComposingText();

            // hide keyboard after creating a task
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);

    }

    void setPanelVisible(boolean visible) {
        // Animations run only when the visibility actually changes; only the show animation has
        // this listener, so only it triggers refreshAdapter at its end.
        if (visible && emptyPanel.getVisibility() != View.VISIBLE) {
            emptyPanel.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, AnimationIds.panel_show);
            animation.setAnimationListener(this);
            emptyPanel.startAnimation(animation);
        } else if (!visible && emptyPanel.getVisibility() != View.GONE) {
            emptyPanel.setVisibility(View.GONE);
            emptyPanel.startAnimation(AnimationUtils.loadAnimation(this, AnimationIds.panel_hide));
        }

        // The button label is recomputed on every visible request, even when the panel is already
        // shown.
        if (visible) updateAddButtonText();
    }

    private void updateAddButtonText() {
    	Set<Long> ids = taskAdapter.getSelectedIds();
    	// any selected row with value 0 in column 3
    	boolean hasIncompleteTasks = hasMatchingRow(ids, 3, 0);
		if (hasIncompleteTasks) {
			addButton.setText(StringRes.mark_done);
		} else {
			addButton.setText(StringRes.mark_undone);
		}
	}

    /**
     * Walks the whole cursor from before the first row, matching column 0 against ids, and stops
     * at the first hit; a null or closed cursor gives false, and the cursor is left on the match
     * or past the end.
     */
    private boolean hasMatchingRow(Set<Long> ids, int colIdx, int desiredValue) {
    	boolean match = false;
        Cursor cursor = taskAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
	        cursor.moveToPosition(-1);
	        while (cursor.moveToNext()) {
	        	if (ids.contains(cursor.getLong(0))) {
	        		if (cursor.getInt(colIdx) == desiredValue) {
	        			match = true;
	        			break;
	        		}
	            }
	        }
        }
        return match;
	}

		private void logMessage(String msg) {
        if (debugLogging) EtpLog.debug("ETPTaskActivity", msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both panel actions clear the selection afterwards, which also hides the panel.
        if (id == IdRes.done_button) {
            completeTasks(taskAdapter.getSelectedIds());
            clearSelection();
        } else if (id == IdRes.delete_button) {
            deleteTasks((taskAdapter.getSelectedIds()));
            clearSelection();
        } else if (id == IdRes.add_task_button) {
            addTaskFromInput();
        }
    }

    private void deleteTasks(Set<Long> ids) {
        // More than one id goes to FlyBackAnimator; with one or none the task is deleted at once,
        // the toast shows the count taken before the set is cleared, and the panel is hidden.
        if (ids.size() > 1) {
	        FlyBackAnimator anim = new FlyBackAnimator(this, ids);
	        anim.execute();
        } else {
        	// Iterating a copy keeps the loop unaffected by changes to ids during deletion.
        	for (Long id : new HashSet<Long>(ids)) {
                TaskRecord.delete(this, id);
            }
        	Toast.makeText(TaskActivity.this, String.format(getResources().getQuantityString(PluralIds.tasks_deleted, ids.size()), ids.size()), Toast.LENGTH_SHORT).show();
            ids.clear();
			setPanelVisible(false);
        }
    }

    private void completeTasks(Set<Long> ids) {
        // One timestamp is shared by every task completed in this batch; the returned count is not
        // used.
        long now = TaskRecord.now();
        forEachSelected(ids, new TaskCompleteTask(this, now));
    }

    private void refreshAdapter() {
        taskAdapter.refresh();
    }

    private void clearSelection() {
        // invalidateViews redraws the rows so their selected look goes away.
        taskAdapter.getSelectedIds().clear();
        taskList.invalidateViews();
        setPanelVisible(false);
    }

    // First pass checks every selected row; the second pass applies the task and is told whether the check failed.
    private int forEachSelected(Set<Long> ids, CursorVisitor task) {
        // Unlike hasMatchingRow, this expects a non-null open cursor.
        Cursor cursor = taskAdapter.getCursor();
        cursor.moveToPosition(-1);
        boolean isFullSuccess = true;
		boolean isDoneSomething = false;
        // isDoneSomething records whether any selected row exists at all; the check loop stops at
        // the first failure.
        while (cursor.moveToNext()) {
            long taskId = cursor.getLong(0);
            if (ids.contains(taskId)) {
            	isDoneSomething = true;
            	if (!task.check(taskId, cursor)) {
            		isFullSuccess = false;
            		break;
            	}
            }
        }
        
        int count = 0;
        // When no selected row is present, apply is never called and 0 is returned.
        if (isDoneSomething) {
        	cursor.moveToPosition(-1);
        	while (cursor.moveToNext()) {
        		int idInt = cursor.getInt(0);
        		long id = idInt;
        		if (ids.contains(id)) {
        			// apply runs for every selected row even after a failed check, getting true in
        			// that case; e.g. ids {5, 9} with a failed check on 9 still call apply for
        			// both, each with true.
        			if (task.apply(id, cursor, !isFullSuccess)) {
        				++count;
        			}
        		}
        	}
        }
        
        return count;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fires after the panel show animation, the only one given this listener.
        refreshAdapter();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
