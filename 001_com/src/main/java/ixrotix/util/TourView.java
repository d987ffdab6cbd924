/*
 * Shows tour pages in a ViewFlipper inflated from a layout, with a row of dots below marking the
 * current page. A page changes on a swipe, caught by the gesture detector or by the distance check
 * in onTouchEvent, or when the auto advance task posted on the handler runs. Each change goes
 * through showNextPage or showPreviousPage, which restart the 5 second countdown, play the flip
 * animation and move the active dot. currentPage is counted here, apart from the flipper, so
 * flipping the flipper any other way leaves the dots behind.
 */
package ixrotix.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ixrotix.app.core.AnimRes;
import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.Drawables;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

/**
 * Slide show of tour pages with a row of page indicator dots.
 */
public class TourView extends LinearLayout {

    private ViewFlipper flipper;
    private ImageView[] dots;
    /**
     * Static, so shared by every TourView and overwritten by each initView; it must be above zero,
     * since updatePage divides by it and indexes dots with the result.
     */
    private static int pageCount;
    private int currentPage;
    private float touchStartX;
    TourAutoAdvanceTask autoAdvanceTask;
    Handler handler;
    private Context context;
    private GestureDetector gestureDetector;
    /**
     * Reset to false on each ACTION_DOWN; while it is true when the touch ends, the distance check
     * in onTouchEvent changes no page.
     */
    boolean gestureHandled = false;

    public TourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Transitions the slideshow to the next page.
     */
    final void showNextPage() {
        // Removing the pending task before posting keeps at most one auto advance queued and
        // restarts the 5000 ms delay from this transition.
        handler.removeCallbacks(autoAdvanceTask);
        handler.postDelayed(autoAdvanceTask, 5000);
        flipper.setInAnimation(context, AnimRes.nextIn);
        flipper.setOutAnimation(context, AnimRes.nextOut);
        flipper.showNext();
        updatePage(true);
    }

    /**
     * Transitions the slideshow back to the previous page.
     */
    final void showPreviousPage() {
        handler.removeCallbacks(autoAdvanceTask);
        handler.postDelayed(autoAdvanceTask, 5000);
        flipper.setInAnimation(context, AnimRes.previousIn);
        flipper.setOutAnimation(context, AnimRes.previousOut);
        flipper.showPrevious();
        updatePage(false);
    }

    /**
     * Updates the page dots based on the current page.
     * @param isNext - indicates whether this is the next page (true)
     *                 or the previous page (false).
     */
    private void updatePage(boolean isNext) {
        if (isNext) {
            // Wraps forward: with 4 pages, page 3 becomes (3 + 1) % 4 = 0.
            currentPage = (currentPage + 1) % pageCount;
        } else {
            // Java's % keeps the dividend's sign, so going back from page 0 of 4 gives -1, which
            // the check below turns into 3.
            currentPage = (currentPage - 1) % pageCount;
            if (currentPage < 0) {
                currentPage += pageCount;
            }
        }

        for (int i = 0; i < pageCount; i++)
            dots[i].setImageResource(Drawables.pageDotInactive);

        dots[currentPage].setImageResource(Drawables.pageDotActive);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // When the gesture detector consumes the event, the distance check below is skipped for
        // it.
        if (gestureDetector.onTouchEvent(evt))
            return true;

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            gestureHandled = false;
            touchStartX = evt.getX();
        }

        if (evt.getAction() == MotionEvent.ACTION_UP
                || evt.getAction() == MotionEvent.ACTION_CANCEL
                || evt.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!gestureHandled) {
                float touchEndX = evt.getX();
                // Start minus end above 50 px is a leftward move and goes forward: start 300, end
                // 200 gives 100. A move of exactly 50 px either way changes nothing.
                if (touchStartX - touchEndX > 50) {
                    cancelAnimations();
                    showNextPage();
                } else if (touchStartX - touchEndX < -50) {
                    cancelAnimations();
                    showPreviousPage();
                }
            }
        }

        // With the view clickable, the superclass returns true, so the later events of the same
        // touch, including ACTION_UP, keep arriving here.
        return super.onTouchEvent(evt);
    }

    /**
     * Initializes the view, including the gesture detector, the page dots and the
     * auto advance task.
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClickable(true);

        gestureDetector = new GestureDetector(context, new TourGestureListener(this));

        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.flipper = (ViewFlipper) inflate.inflate(LayoutIds.tourFlipper, null);

        // The optional page is removed before pageCount is read, so the dots match the pages left
        // in the flipper.
        if (context.getString(AppStrings.productName).equals("Toggle")) {
            this.flipper.removeView(this.flipper.findViewById(ViewIds.tourOptionalPage));
        }

        pageCount = this.flipper.getChildCount();

        this.addView(this.flipper);

        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        linearlayout.setGravity(Gravity.CENTER);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        linearlayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearlayout.setPadding(0, 30, 0, 30);
        this.dots = new ImageView[pageCount];
        for(int i = 0; i < pageCount; i++) {
            this.dots[i] = new ImageView(context);
            this.dots[i].setPadding(10, 10, 10, 10);
            // Only the first dot starts active, matching the flipper's first page and currentPage
            // 0.
            this.dots[i].setImageResource(i != 0?Drawables.pageDotInactive:Drawables.pageDotActive);
            linearlayout.addView(this.dots[i]);
        }

        this.addView(linearlayout);

        this.autoAdvanceTask = new TourAutoAdvanceTask(this);
        // The Handler binds to the Looper of the thread that builds the view, so the auto advance
        // task runs on that thread.
        this.handler = new Handler();
    }

    // (re)schedules the auto advance task with a 5 second delay
    public void startAutoAdvance() {
        // Remove-then-post, so repeated calls still leave one pending task.
        handler.removeCallbacks(autoAdvanceTask);
        handler.postDelayed(autoAdvanceTask, 5000);
    }

    public void stopAutoAdvance() {
        cancelAnimations();
        handler.removeCallbacks(autoAdvanceTask);
    }

    /**
     * Finishes any running flip animation on the flipper by scaling its remaining
     * duration to zero.
     */
    final void cancelAnimations() {
        // The flipper returns null when no animation is set, hence the checks.
        Animation animation = flipper.getInAnimation();
        if (animation != null)
            animation.scaleCurrentDuration(0);
        animation = flipper.getOutAnimation();
        if (animation != null)
            animation.scaleCurrentDuration(0);
    }
}
