/*
 * An image view used as a handle, with a direction attribute that defaults to 1. When normal focus
 * search finds nothing and the drawer is closed, it passes the move to the workspace. It then
 * keeps focus for itself or hands it to the workspace. A touch that starts while the drawer is
 * open is refused.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HandleView extends ImageView {
    private Launcher launcher;
    private int direction = 1;

    public HandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.handleView, defStyle, 0);
        // Index 0 of the styled array holds the direction attribute, and 1 is used when it is
        // absent.
        direction = array.getInt(0, 1);
        array.recycle();

        setContentDescription(context.getString(StringIds.handleDescription));
    }

    public HandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public View focusSearch(int direction) {
        View result = super.focusSearch(direction);

        // setLauncher must have been called by now. Focus is redirected only when normal search
        // finds nothing and the drawer is closed.
        if (result == null && !launcher.isDrawerOpen()) {
            Workspace workspace = launcher.getWorkspace();
            workspace.dispatchUnhandledMove(null, direction);
            // The field this.direction is the view's configured direction, while the parameter is
            // the focus move. A handle with direction 1 keeps focus when the move is downward.
            if (this.direction == 1 &&
                    direction == View.FOCUS_DOWN) {
                result = this;
            } else {
                result = workspace;
            }
        }

        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refusing the first event of a touch sequence stops the view from receiving the rest of
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (launcher.isDrawerOpen()) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    void setLauncher(Launcher l) {
        launcher = l;
    }
}
