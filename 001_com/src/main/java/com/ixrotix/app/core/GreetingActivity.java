/*
 * Shows the greeting screen with HTML-formatted text and a start button, and slides a help panel
 * sideways together with the top bar whenever the bar's StepCallback asks for toggleHelp. Opening
 * shifts both the content layout and the top bar left by the screen width minus the next-button
 * width, which leaves a strip of that width on screen; closing slides them back to 0. On API 11
 * and later the views' x property is animated with ObjectAnimator; otherwise a nineoldandroids
 * ValueAnimator hands int offsets to listener objects. The helpOpen flag, set when each slide
 * starts, decides what toggleHelp, a tap on the visible strip and the back key do. A configuration
 * change re-measures the screen and snaps an opened panel to the new offset.
 */
package com.ixrotix.app.core;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ixrotix.app.core.activation.HelpView;
import com.ixrotix.app.core.activation.StepCallback;
import com.ixrotix.app.core.activation.TopBar;

import ixrotix.util.Utils;

/**
 * GreetingActivity is shown while the account is not yet activated.
 * It holds a help panel that slides in and out beside the top bar.
 */
public class GreetingActivity extends Activity implements StepCallback {
    /**
     * Its listener is this activity, and its next-button width sets how much of the screen stays
     * visible while the panel is open.
     */
    TopBar topBar;
    RelativeLayout helpLayout;
    /**
     * Becomes true when an opening slide starts and false when a closing slide starts; it does not
     * wait for the animation to finish.
     */
    boolean helpOpen;
    HelpView helpView;
    /**
     * Read once in onCreate; on the pre-API-11 path onConfigurationChanged edits and reapplies
     * these same objects.
     */
    RelativeLayout.LayoutParams topBarParams, contentParams;

    /**
     * On create
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Setup the layout view
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.greeting);

        // Clearing translucent navigation keeps the layout from being drawn under the navigation
        // bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        //Setup the top bar
        topBar = (TopBar) findViewById(ViewIds.topBar);
        // Registering this activity as the StepCallback is what lets the top bar trigger
        // toggleHelp.
        topBar.setListener(this);
        topBar.setHighlighted(false);
        topBar.setStep(1, 0);


        //Get the layout params of the top bar
        topBarParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();


        //Get the help view
        helpView = (HelpView) findViewById(ViewIds.helpView);


        //Get the layout that slides along with the top bar
        helpLayout = (RelativeLayout) findViewById(ViewIds.content);


        //Get the layout params of that layout
        contentParams = (RelativeLayout.LayoutParams) helpLayout.getLayoutParams();


        //Setup the initial help layout
        helpView = (HelpView) findViewById(ViewIds.helpView);
        TextView htmlTextView = (TextView) findViewById(ViewIds.greetingText);
        // The string resource is parsed as HTML, so its tags are shown as styled spans rather than
        // as literal text.
        htmlTextView.setText(Html.fromHtml(getString(AppStrings.greetingText)), TextView.BufferType.SPANNABLE);

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // ObjectAnimator and View.setX/getX exist only from API 11, so older devices take the
        // ValueAnimator and margin path everywhere this flag is tested.
        useObjectAnimator = sdkVersion >= 11;

        View view = findViewById(ViewIds.background);
        int id = Drawables.background;
        Utils.setTiledBackground(this, view, id);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Drawables.background);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        ((Button) findViewById(ViewIds.startButton)).setOnClickListener(new GreetingActivationListener(this));
    }

    /**
     * On destroy
     */
    @Override
    public void onDestroy() {

        //Destroy the layout
        super.onDestroy();


        //Delete temporary files
        for(int i = 0; i < 5; i++) {
            // Removes temp0.apk through temp4.apk from the app's private file area; deleteFile
            // just returns false for a name that does not exist.
            deleteFile("temp" + i + ".apk");
        }

    }

    private boolean flag = false;

    private boolean useObjectAnimator;

    /**
     * -1 means not yet measured; any other value is the width in pixels from the last measurement.
     * onConfigurationChanged resets it to -1.
     */
    private int cachedScreenWidth = -1;

    /**
     * Get the screen width.
     * @return The screen width
     */
    private int getScreenWidth() {
        int width;

        if(cachedScreenWidth != -1) {
            width = cachedScreenWidth;
        }
        else {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            cachedScreenWidth = displayMetrics.widthPixels;
            width = cachedScreenWidth;
        }

        return width;
    }

    /**
     * Open the help panel.
     */
    public void openHelpPanel() {
        helpOpen = true;

        int screenWidth = getScreenWidth();
        int helpOffset = topBar.getNextButtonWidth();
        // Example: a 1080 px wide screen with a 160 px next button gives -920, so both views move
        // left until only their rightmost 160 px remain at the screen's left edge.
        int offset = -(screenWidth - helpOffset);

        // Pre-API-11 path: integer offsets from 0 to the target go to GreetingMarginUpdater on
        // each update, and GreetingAnimationListener2 receives the start and end events.
        if(!useObjectAnimator) {
            ValueAnimator helpAnimation = ValueAnimator.ofInt(new int [] { 0, offset});
            helpAnimation.setDuration(500L);
            helpAnimation.addUpdateListener(new GreetingMarginUpdater(this));
            helpAnimation.addListener(new GreetingAnimationListener2(this));
            helpAnimation.start();
        }
        else {
            // One holder animating the float x property is shared by both animators, so the
            // content layout and the top bar move the same distance over the same 500 ms.
            PropertyValuesHolder right = PropertyValuesHolder.ofFloat("x", 0, offset);
            ObjectAnimator helpObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(helpLayout, right);
            helpObjectAnimator.setDuration(500);
            Animator.AnimatorListener l = new GreetingAnimationListener(this);
            helpObjectAnimator.addListener(l);

            ObjectAnimator topBarAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, right);
            topBarAnimator.setDuration(500);
            topBarAnimator.addListener(l);

            helpObjectAnimator.start();
            topBarAnimator.start();
        }
    }

    /**
     * Close the help panel.
     */
    public void closeHelpPanel() {
        helpOpen = false;

        int screenWidth = getScreenWidth();
        int helpOffset = topBar.getNextButtonWidth();
        // Recomputed from the cached width, so the slide back starts where the opening slide ended
        // unless the width or the button changed in between.
        int offset = -(screenWidth - helpOffset);

        if(!useObjectAnimator) {
            ValueAnimator helpAnimation = ValueAnimator.ofInt(new int [] { offset, 0});
            helpAnimation.setDuration(500L);
            helpAnimation.addUpdateListener(new GreetingMarginUpdater(this));
            helpAnimation.addListener(new GreetingAnimationListener2(this));
            helpAnimation.start();
        }
        else {
            PropertyValuesHolder right = PropertyValuesHolder.ofFloat("x", offset, 0);
            ObjectAnimator helpObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(helpLayout, right);
            helpObjectAnimator.setDuration(500);
            Animator.AnimatorListener l = new GreetingAnimatorListener(this);
            helpObjectAnimator.addListener(l);

            ObjectAnimator topBarAnimator = ObjectAnimator.ofPropertyValuesHolder(topBar, right);
            topBarAnimator.setDuration(500);
            topBarAnimator.addListener(l);

            topBarAnimator.start();
            helpObjectAnimator.start();
        }
    }

    /**
     * Opens or closes the help panel depending on what's open.
     */
    @Override
    public void toggleHelp() {

        //If the help panel is open, close it
        if(helpOpen) {
            closeHelpPanel();
        }

        //If the help panel is not open, open it
        else {
            // Before the first slide the help view is made visible and given left padding equal to
            // the strip width that will stay on screen.
            helpView.setVisibility(View.VISIBLE);
            helpView.setLeftPadding(topBar.getNextButtonWidth());
            openHelpPanel();
        }

    }

    /**
     * Closes the help panel on a tap below the top bar in the visible strip.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only a finger-up while the panel is open and inside the visible strip (x less than the
        // next-button width) is examined; everything else goes through normal dispatch.
        if(helpOpen && ev.getAction() == MotionEvent.ACTION_UP && ev.getX() < topBar.getNextButtonWidth()) {
            int[] location = new int[2];
            topBar.getLocationOnScreen(location);

            float y = ev.getY();
            int bottom = topBar.getBottom();

            // A tap lower than the top bar's screen y plus its bottom closes the panel, and the
            // event is consumed so views under the strip never receive it.
            if(y > location[1] + bottom) {
                closeHelpPanel();
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * On configuration changed
     * @param config The new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Resetting the cache forces getScreenWidth to measure again; for example 1080 becoming
        // 1920 with a 160 px button moves an open panel from -920 to -1760.
        cachedScreenWidth = -1;
        int width = getScreenWidth();

        if(!useObjectAnimator) {
            // A nonzero margin means the panel is shifted, so it jumps to the new offset without
            // animating; the left and right margins get opposite values so both edges move by the
            // same amount.
            if(contentParams.leftMargin != 0) {
                int offset = -(width - topBar.getNextButtonWidth());
                contentParams.leftMargin = offset;
                contentParams.rightMargin = -offset;
                helpLayout.setLayoutParams(contentParams);
                topBarParams.leftMargin = offset;
                topBarParams.rightMargin = -offset;
                topBar.setLayoutParams(topBarParams);
            }
        }
        else {
            if(helpLayout.getX() != 0) {
                int x = -(width - topBar.getNextButtonWidth());
                helpLayout.setX(x);
                topBar.setX(x);
            }
        }
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only a back press with the panel closed reaches the
        // default handling.
        if(helpOpen) {
            closeHelpPanel();
        }
        else {
            super.onBackPressed();
        }
    }
}
