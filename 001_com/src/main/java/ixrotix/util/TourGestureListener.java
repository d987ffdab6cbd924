/*
 * Fling listener for the tour view. It stops running animations and marks the gesture as handled.
 * It pages forward when the start x exceeds the end x (a leftward swipe) and back otherwise,
 * including zero horizontal movement.
 */
package ixrotix.util;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class TourGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TourView tourView;

    TourGestureListener(TourView tourView) {
        this.tourView = tourView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i("TourView", "onFling");
        tourView.cancelAnimations();
        tourView.gestureHandled = true;
        if (e1.getX() - e2.getX() > 0.0F) {
            tourView.showNextPage();
        } else {
            tourView.showPreviousPage();
        }
        return true;
    }
}
