package com.ixrotix.app.calendar;

/**
 * Shows a task of the list (the intent's data is its URI) in the task editor.
 */
public class TaskInfoActivity extends EditTask {
}
