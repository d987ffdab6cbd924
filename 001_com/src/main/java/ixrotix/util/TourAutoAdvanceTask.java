/*
 * Advances the tour view one page, then reposts the view's auto-advance task on its handler 5000
 * ms later.
 */
package ixrotix.util;

import java.util.TimerTask;

class TourAutoAdvanceTask extends TimerTask {
    final TourView tourView;

    TourAutoAdvanceTask(TourView tourView) {
        this.tourView = tourView;
    }

    @Override
    public void run() {
        tourView.showNextPage();
        tourView.handler.postDelayed(tourView.autoAdvanceTask, 5000L);
    }
}
