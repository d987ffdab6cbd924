/*
 * A frame holding the dock bar, shown and hidden on demand and attached to a window through
 * WindowManager. show() widens the window to 200, makes every child visible and animates the dock
 * content in. A finished touch while unlocked posts hideTask to run one second later, and
 * cancelHide() or another show() removes that pending post. Every touch event is also forwarded to
 * the DockBar child, whether or not the frame is locked. The static shown flag records whether the
 * dock is currently shown and is shared by every instance.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class DockFrameLayout extends FrameLayout {

    Context context;
    Launcher launcher;
    /**
     * Static, so all instances read and write one shared value; show() sets it.
     */
    public static boolean shown = false;
    private GestureDetector gestureDetector;
    private DockBar dockBar;

    /**
     * Starts true, so until something unlocks the frame, touches neither schedule a hide nor reach
     * the gesture detector.
     */
    public boolean locked=true;

    public DockFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gestureDetector = new GestureDetector(context, new DockScrollListener(this));
    }

    public DockFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(context, new DockScrollListener(this));
    }

    public void setLauncher(Launcher launcher){
        this.launcher = launcher;
    }

    /**
     * Removes only a hide that has been posted and has not run yet; a hide already running is not
     * stopped.
     */
    public void cancelHide(){
        removeCallbacks(hideTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Both the intercept path and the frame's own touch path call this, so the dock bar sees
     * events headed for children as well as events the frame handles itself.
     */
    private void handleTouch(MotionEvent ev) {
        if(gestureDetector == null){
            gestureDetector = new GestureDetector(context, new DockScrollListener(this));
        }
        if(locked){

        }else{
            // a finished touch starts the delayed hide
            if(1==ev.getActionMasked() & !Launcher.keepDockOpen &shown) {
                scheduleHide();
            }

            if(!gestureDetector.onTouchEvent(ev)){
            }
        }

        // Called last and outside the locked check, so the DockBar gets every event even while the
        // frame is locked.
        getDockBar().handleTouchEvent(ev);
    }

    public void show(){
        removeCallbacks(hideTask);
        try{

            if (Launcher.dockEnabled) {

                // The cast requires this view to be attached with WindowManager.LayoutParams; a
                // failed cast or update is caught and printed below, and the dock then stays as it
                // was.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
                params.width = 200;
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                wm.updateViewLayout(this, params);
                this.setAlpha(1);
                int n = this.getChildCount();
                for (int i=0;i<n;i++) {
                    this.getChildAt(i).setVisibility(VISIBLE);
                }
                View dockContent = findViewById(ViewIds.dockContent);
                Animation animation = AnimationUtils.loadAnimation(this.context, AnimResIds.dockShow);
                dockContent.startAnimation(animation);
                // Set only after the animation has started, so a failure above leaves shown
                // unchanged.
                shown = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void scheduleHide(){
        if (shown) {
            // Nothing is posted while the dock is hidden, so a touch on a hidden dock cannot queue
            // a hide.
            postDelayed(hideTask, 1000L);
        }
    }

    public void hideNow(){
        if(shown)
            hideTask.run();
    }

    /**
     * Both the delayed hide and hideNow() run this same task, so cancelHide() can remove it by
     * identity.
     */
    public  Runnable hideTask = new DockAnimationRunnable(this);

    /**
     * Looked up once and then cached, because handleTouch needs it on every event.
     */
    private DockBar getDockBar() {
        if (dockBar != null) {
            return dockBar;
        } else {
            dockBar = (DockBar)findViewById(ViewIds.dockBar);
            return dockBar;
        }
    }
}
