package com.ixrotix.app.core.activation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrotix.app.core.Drawables;

/**
 * The step bar above the greeting and activation screens: four step icons joined by progress
 * bars, and at its end the help button whose width stays visible when the help panel is open.
 * Step 0 selects no icon, steps 1 to 4 select the icons up to that step; progress 0 to 3 fills
 * the bar after the current step.
 */
public class TopBar extends LinearLayout implements View.OnClickListener {
    private static final int[][] STEP_ICONS = {
            {Drawables.TAB_1_NORMAL, Drawables.TAB_1_SELECTED},
            {Drawables.TAB_2_NORMAL, Drawables.TAB_2_SELECTED},
            {Drawables.TAB_3_NORMAL, Drawables.TAB_3_SELECTED},
            {Drawables.TAB_4_NORMAL, Drawables.TAB_4_SELECTED}};
    private static final int BAR_EMPTY = 0xff4d4d4d;
    private static final int BAR_FILLED = 0xff43a047;
    private static final int HIGHLIGHT = 0xffc62828;

    private final ImageView[] icons = new ImageView[STEP_ICONS.length];
    private final View[] bars = new View[STEP_ICONS.length - 1];
    private final ImageView helpButton;
    private StepCallback listener;
    private boolean highlighted;
    private int step;
    private int progress;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff1a1a1a);
        int pad = (int) (5 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new ImageView(context);
            addView(icons[i], new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (i < bars.length) {
                bars[i] = new View(context);
                addView(bars[i], new LinearLayout.LayoutParams(0, pad, 1f));
            }
        }
        helpButton = new ImageView(context);
        helpButton.setImageResource(Drawables.LOGO_ICON);
        helpButton.setPadding(2 * pad, 0, 0, 0);
        helpButton.setOnClickListener(this);
        addView(helpButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    public void setListener(StepCallback listener) {
        this.listener = listener;
    }

    /** Marks the current step, e.g. when its result failed and is being handled. */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refresh();
    }

    public void setStep(int step, int progress) {
        this.step = step;
        this.progress = progress;
        refresh();
    }

    /** Width of the help button, the strip of the bar that stays on screen while help is open. */
    public int getNextButtonWidth() {
        return helpButton.getWidth() + getPaddingRight();
    }

    public void onHelpOpened() {
        helpButton.setSelected(true);
        helpButton.setBackgroundColor(BAR_FILLED);
    }

    public void onHelpClosed() {
        helpButton.setSelected(false);
        helpButton.setBackgroundColor(0);
    }

    private void refresh() {
        for (int i = 0; i < icons.length; i++) {
            icons[i].setImageResource(STEP_ICONS[i][i < step ? 1 : 0]);
            icons[i].setBackgroundColor(highlighted && i == step - 1 ? HIGHLIGHT : 0);
        }
        for (int i = 0; i < bars.length; i++) {
            boolean filled = i < step - 1 || (i == step - 1 && progress > 0);
            bars[i].setBackgroundColor(filled ? BAR_FILLED : BAR_EMPTY);
        }
    }

    public void onClick(View v) {
        if (v == helpButton && listener != null) {
            listener.toggleHelp();
        }
    }
}
