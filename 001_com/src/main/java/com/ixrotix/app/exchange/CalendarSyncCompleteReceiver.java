/*
 * Moves calendar events from the sync-events table into the main events table. For each sync row,
 * onReceive looks in EVENTS for a row with the same calendar_id and _sync_local_id. When one
 * exists, only the sync row is deleted. Otherwise copyEvent inserts a copy with its attendees and
 * then deletes the sync row. The resolver field is set at the start of onReceive, and both helpers
 * depend on it. Once the loop ends, a CALENDAR_CONFLICT_RESOLVED broadcast carries the event id
 * from the last processed row.
 */
package com.ixrotix.app.exchange;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ixrotix.data.AttendeeUris;
import ixrotix.data.EventUris;

public class CalendarSyncCompleteReceiver extends BroadcastReceiver {

	/**
	 * Reassigned on every onReceive call; the helper methods read it instead of taking a resolver
	 * parameter.
	 */
	private ContentResolver contentResolver;

	@Override
	public void onReceive(Context context, Intent intent) {
		contentResolver = context.getContentResolver();
		// Stays -1 when the query returns null or no rows, and the broadcast below still goes out
		// with that value; each pass overwrites it, so only the last row's id survives.
		int newEventId = -1;
		// find all synced calendar events that should be inserted in the phone calendar
		Cursor cursor = contentResolver.query(EventUris.SYNC_EVENTS, null, null, null, null);

		while (cursor != null && cursor.moveToNext()) {
			// retrieve the local_id and calendar_id
			String localId = cursor.getString(cursor.getColumnIndex("_sync_local_id"));
			int calId = cursor.getInt(cursor.getColumnIndex("calendar_id"));

			String selection = "calendar_id=? AND _sync_local_id=?";
			String[] selectionArguments = {Integer.toString(calId), localId};

			// Matching on both columns finds a sync row already present in EVENTS; for example,
			// calendar 3 with local id "abc" matches only an event having those two values.
			Cursor eventCursor = contentResolver.query(EventUris.EVENTS, null, selection, selectionArguments, null);
			Log.d("CalendarSyncCompleteReceiver", "null: " + ((eventCursor == null) ? "NULL" : "NOT NULL"));
			if (eventCursor != null && eventCursor.moveToNext()) {
				Log.d("CalendarSyncCompleteReceiver", "Start updating the duplicate event");
				// the event already exists, so only the synced copy is removed
				int eventId = eventCursor.getInt(eventCursor.getColumnIndex("_id"));
				newEventId = eventId;
				deleteEvent(cursor);
			} else {
				Log.d("CalendarSyncCompleteReceiver", "No event exist. Start inserting");
				newEventId = copyEvent(cursor);
			}

			if (eventCursor != null) {
				eventCursor.close();
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		Log.d("CalendarSyncCompleteReceiver", "New Event ID: " + newEventId);
		Intent newEventIntent = new Intent("com.ixrotix.app.exchange.CALENDAR_CONFLICT_RESOLVED");
		newEventIntent.putExtra("_id", newEventId);
		context.sendBroadcast(newEventIntent);

	}

	/**
	 * Removes the sync row the cursor points at, matched by its own _id, without moving the
	 * cursor.
	 */
	private void deleteEvent(Cursor cursor) {
		// delete from the SYNC_EVENTS
		int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
		String selection = "_id=?";
		String[] selectionArguments = {Integer.toString(eventId)};
		contentResolver.delete(EventUris.SYNC_EVENTS, selection, selectionArguments);
	}

	/**
	 * Inserts a copy of the current sync row into EVENTS, copies its attendees when flagged, then
	 * deletes the sync row; returns the new _id, or -1 if the insert gave no URI or the new row
	 * could not be read back.
	 */
	private int copyEvent(Cursor cursor) {
		// copy from the SYNC_EVENTS to the EVENTS
		int newEventId = -1;
		ContentValues values = new ContentValues();
		int calId = cursor.getInt(cursor.getColumnIndex("calendar_id"));
		int origEventId = cursor.getInt(cursor.getColumnIndex("_id"));
		String localId = cursor.getString(cursor.getColumnIndex("_sync_local_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String location = cursor.getString(cursor.getColumnIndex("eventLocation"));
		long dtStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
		long dtEnd = cursor.getLong(cursor.getColumnIndex("dtend"));
		String duration = cursor.getString(cursor.getColumnIndex("duration"));
		String timeZone = cursor.getString(cursor.getColumnIndex("timezone"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		String organizer = cursor.getString(cursor.getColumnIndex("organizer"));
		int allDay = cursor.getInt(cursor.getColumnIndex("allDay"));
		int hasAttendeeData = cursor.getInt(cursor.getColumnIndex("hasAttendeeData"));
		String rRule = cursor.getString(cursor.getColumnIndex("rrule"));

		values.put("calendar_id", calId);
		values.put("_sync_local_id", localId);
		values.put("title", title);
		values.put("eventLocation", location);
		values.put("dtstart", dtStart);
		values.put("dtend", dtEnd);
		values.put("duration", duration);
		// The sync table's timezone column is written to eventTimezone; the other columns keep
		// their names.
		values.put("eventTimezone", timeZone);
		values.put("description", description);
		values.put("organizer", organizer);
		values.put("allDay", allDay);
		values.put("hasAttendeeData", hasAttendeeData);
		if (rRule != null) {
			values.put("rrule", rRule);
		}

		Log.d("CalendarSyncCompleteReceiver", "Start inserting");
		Uri uri = contentResolver.insert(EventUris.EVENTS, values);
		Log.d("CalendarSyncCompleteReceiver", "Insertion: " + ((uri == null) ? "NULL" : uri.toString()));

		String selection = "_id=?";
		// Holds the sync row's _id, reused both for the attendee lookup by event_id and for the
		// final delete.
		String[] selectionArguments = {Integer.toString(origEventId)};
		// for the event_id column in auxiliary tables
		String attendeeSelection = "event_id=?";
		// Reassigning the parameter changes only this local reference; the caller's cursor stays
		// on its row for the next moveToNext.
		cursor = (uri == null) ? null : contentResolver.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			Cursor attendeeCursor;
			newEventId = cursor.getInt(cursor.getColumnIndex("_id"));
			// Attendees are copied only when hasAttendeeData is exactly 1, each re-keyed to the
			// new event id.
			if (hasAttendeeData == 1) {
				// get the attendees of the synced event
				attendeeCursor = contentResolver.query(AttendeeUris.ATTENDEES, null, attendeeSelection, selectionArguments, null);
				while (attendeeCursor != null && attendeeCursor.moveToNext()) {
					ContentValues attendeeValues = new ContentValues();
					attendeeValues.put("event_id", newEventId);
					attendeeValues.put("attendeeName", attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeName")));
					attendeeValues.put("attendeeEmail", attendeeCursor.getString(attendeeCursor.getColumnIndex("attendeeEmail")));
					attendeeValues.put("attendeeStatus", attendeeCursor.getInt(attendeeCursor.getColumnIndex("attendeeStatus")));
					attendeeValues.put("attendeeRelationship", attendeeCursor.getInt(attendeeCursor.getColumnIndex("attendeeRelationship")));
					attendeeValues.put("attendeeType", attendeeCursor.getInt(attendeeCursor.getColumnIndex("attendeeType")));
					contentResolver.insert(AttendeeUris.CONTENT_URI, attendeeValues);
				}
				if (attendeeCursor != null) {
					attendeeCursor.close();
				}
			}

		}
		if (cursor != null) {
			cursor.close();
		}

		// Runs whether or not the insert returned a URI, so the sync row is removed in both cases.
		contentResolver.delete(EventUris.SYNC_EVENTS, selection, selectionArguments);

		return newEventId;
	}

}
