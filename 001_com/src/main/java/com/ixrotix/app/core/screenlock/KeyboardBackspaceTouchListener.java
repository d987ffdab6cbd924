/*
 * Touch listener for the backspace key of KeyboardLockActivity. On press it deletes the last
 * character of the entry field and schedules the activity's backspaceRepeat runnable 100 ms later;
 * on release it cancels that runnable. Returning false leaves the event to other handlers.
 */
package com.ixrotix.app.core.screenlock;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;

class KeyboardBackspaceTouchListener implements View.OnTouchListener
{
	public KeyboardBackspaceTouchListener(KeyboardLockActivity activity) {
		super();

		this.activity = activity;
	}

	final KeyboardLockActivity activity;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Editable str = activity.entryView.getEditableText();
			// An empty field schedules nothing, so holding backspace on empty text does not
			// repeat.
			int strLen = str.length();
			if (strLen > 0) {
				// Remove the last char
				str.delete(strLen - 1, strLen);

				// Repeat the deletion in another 100ms while held
				activity.backspaceHandler.postDelayed(activity.backspaceRepeat, 100);
			}

			break;
		case MotionEvent.ACTION_UP:
			// Always clean up
			activity.backspaceHandler.removeCallbacks(activity.backspaceRepeat);
			break;
		}
		return false;
	}
}
