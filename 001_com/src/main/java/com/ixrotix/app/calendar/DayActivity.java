/*
 * Builds the day screen: five touch-styled buttons, a ViewSwitcher of day pages and a progress
 * bar. onCreate reads the day to show from the launching intent into dayState before it registers
 * the page factory, because makeView copies dayState into every page it builds. onPause copies the
 * visible page's state back into dayState, so the field holds the latest day the user saw. The
 * button icons are set once, in onCreate, by updateCompoundDrawables.
 */
package com.ixrotix.app.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrotix.widget.ButtonTouchListener;

public class DayActivity extends CalendarActivity implements ViewSwitcher.ViewFactory {
    private TextView textViewMain, textViewLeft, textViewCenter, textViewRight, textViewBottom;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutRes.day_activity);

        textViewMain = (TextView) findViewById(IdRes.app_day_today);
        textViewLeft = (TextView) findViewById(IdRes.app_day_prev);
        textViewCenter = (TextView) findViewById(IdRes.app_day_next);
        textViewRight = (TextView) findViewById(IdRes.app_day_task_add);
        textViewBottom = (TextView) findViewById(IdRes.app_day_task_list);

        // Each button gets its own listener, bound to that same view.
        textViewMain.setOnTouchListener(new ButtonTouchListener(this, textViewMain));
        textViewLeft.setOnTouchListener(new ButtonTouchListener(this, textViewLeft));
        textViewCenter.setOnTouchListener(new ButtonTouchListener(this, textViewCenter));
        textViewRight.setOnTouchListener(new ButtonTouchListener(this, textViewRight));
        textViewBottom.setOnTouchListener(new ButtonTouchListener(this, textViewBottom));

        // Passing app_day_next leaves that button's icon as the layout defines it and sets the
        // icons of the prev, task_add and task_list buttons.
        updateCompoundDrawables(IdRes.app_day_next);

        Intent intent = getIntent();
        // This must run before setFactory below, which builds the pages at once and reads dayState
        // in makeView.
        dayState = CalendarIntentHelper.fromIntent(intent);
        viewSwitcher = (ViewSwitcher) findViewById(IdRes.day_pages);
        // ViewSwitcher calls makeView here for each of its two child slots, so both pages start
        // from the same dayState.
        viewSwitcher.setFactory(this);
        viewSwitcher.getCurrentView().requestFocus();

        progressBar = (ProgressBar) findViewById(IdRes.progress);

    }


    // Creates a day page for the view switcher
    @Override
    public View makeView() {

        // Both pages get id 1, and the ViewSwitcher shows only one of them at a time.
        DayPageView pv = new DayPageView(this);
        pv.setId(1);
        pv.setLayoutParams(new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
        pv.setDayState(dayState);

        return pv;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The visible page is cast to DayPageState, so every view that makeView returns must
        // implement it.
        DayPageState state = (DayPageState) viewSwitcher.getCurrentView();
        dayState = state.getState();
    }


    @Override
    protected void onResume() {
        super.onResume();

        CalendarIntentHelper.notifyResumed(this, 2);

    }

    // Sets the icons of the three buttons other than the given one
    private void updateCompoundDrawables(int whichDrawable) {
        // A null lookup means the id is not in this layout, and then no icon changes.
        TextView txtView = (TextView) findViewById(whichDrawable);
        if (txtView != null) {
            int[] ids = new int[3];
            int[] drawableResIds = new int[3];
            if (whichDrawable == IdRes.app_day_prev) {
                ids[0] = IdRes.app_day_next;
                drawableResIds[0] = DrawableRes.app_day_next;
                ids[1] = IdRes.app_day_task_add;
                drawableResIds[1] = DrawableRes.app_day_task_add;
                ids[2] = IdRes.app_day_task_list;
                drawableResIds[2] = DrawableRes.app_day_task_list;
            } else if (whichDrawable == IdRes.app_day_next) {
                ids[0] = IdRes.app_day_prev;
                drawableResIds[0] = DrawableRes.app_day_prev;
                ids[1] = IdRes.app_day_task_add;
                drawableResIds[1] = DrawableRes.app_day_task_add;
                ids[2] = IdRes.app_day_task_list;
                drawableResIds[2] = DrawableRes.app_day_task_list;
            } else if (whichDrawable == IdRes.app_day_task_add) {
                ids[0] = IdRes.app_day_prev;
                drawableResIds[0] = DrawableRes.app_day_prev;
                ids[1] = IdRes.app_day_next;
                drawableResIds[1] = DrawableRes.app_day_next;
                ids[2] = IdRes.app_day_task_list;
                drawableResIds[2] = DrawableRes.app_day_task_list;
            } else if (whichDrawable == IdRes.app_day_task_list) {
                ids[0] = IdRes.app_day_prev;
                drawableResIds[0] = DrawableRes.app_day_prev;
                ids[1] = IdRes.app_day_next;
                drawableResIds[1] = DrawableRes.app_day_next;
                ids[2] = IdRes.app_day_task_add;
                drawableResIds[2] = DrawableRes.app_day_task_add;
            }

            // Each icon goes in the top slot, the second argument, and the left, right and bottom
            // slots get no drawable. For example, with app_day_prev the loop sets the next,
            // task_add and task_list views to their own drawables.
            for (int x = 0; x <= 2; x++) {
                txtView = (TextView) findViewById(ids[x]);
                txtView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResIds[x], 0, 0);
            }
        }
    }

}
