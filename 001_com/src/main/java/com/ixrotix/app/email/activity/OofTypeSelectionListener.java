/*
 * Reacts to the out-of-office type spinner. It stores the chosen position in oofState and shows
 * the reply and schedule sections that fit it.
 */
package com.ixrotix.app.email.activity;

import android.view.View;
import android.widget.AdapterView;

public class OofTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    final OofMessageSettings settings;

    public OofTypeSelectionListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(
            AdapterView<?> parent, View view, int position, long id) {
        // The form is flagged as changed only for a change made after loading. The old oofState is
        // compared here before it is overwritten below.
        if (settings.settingsLoaded && !settings.initializing && settings.oofState != position) {
            settings.markChanged();
        }
        settings.oofState = position;
        // 根据选择的选项更新视图
        switch (position) {
            // Position 0 hides the reply section, 1 shows it without the schedule, and 2 shows
            // both. Other positions change no views.
            case 0:
                settings.replyLayout.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                settings.replyLayout.setVisibility(View.VISIBLE);
                if (position == 1) {
                    settings.scheduleLayout.setVisibility(View.GONE);
                } else {
                    settings.scheduleLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //什么都不做
    }
}
