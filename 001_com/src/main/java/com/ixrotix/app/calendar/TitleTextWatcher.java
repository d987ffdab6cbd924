package com.ixrotix.app.calendar;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A task can be saved only with a title.
 */
class TitleTextWatcher implements TextWatcher {
    private final EditTask activity;

    TitleTextWatcher(EditTask activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.saveButton.setEnabled(s.toString().trim().length() > 0);
    }
}
