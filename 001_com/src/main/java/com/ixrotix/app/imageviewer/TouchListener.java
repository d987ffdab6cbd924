/*
 * Handles touches on TouchImageView: every event goes to the scale detector first, then a
 * one-finger drag pans the shared matrix within the limits set by onMeasure and ScaleListener, and
 * a press that barely moves counts as a click. The matrix is reapplied and the view redrawn after
 * every event.
 */
package com.ixrotix.app.imageviewer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
	final TouchImageView view;
	TouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		// The current translation is read before each event to keep the pan in range.
		view.matrix.getValues(view.matrixValues);
		float x = view.matrixValues[Matrix.MTRANS_X];
		float y = view.matrixValues[Matrix.MTRANS_Y];
		PointF curr = new PointF(event.getX(), event.getY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			view.touchMode = 0;
			int xDiff = (int) Math.abs(curr.x - view.startTouch.x);
			int yDiff = (int) Math.abs(curr.y - view.startTouch.y);
			// Moving under 3 pixels on each axis between down and up counts as a click.
			if (xDiff < 3 && yDiff < 3)
				view.performClick();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			view.touchMode = 0;
			break;

		case MotionEvent.ACTION_DOWN:
			view.lastTouch.set(event.getX(), event.getY());
			view.startTouch.set(view.lastTouch);
			view.touchMode = 1;
			break;

		case MotionEvent.ACTION_MOVE:
			if (view.touchMode == 1) {
				float deltaX = curr.x - view.lastTouch.x;
				float deltaY = curr.y - view.lastTouch.y;
				// The image's scaled on-screen size, rounded so small float errors do not decide
				// which axis may pan.
				float scaleWidth = Math.round(view.contentWidth * view.currentScale);
				float scaleHeight = Math.round(view.contentHeight * view.currentScale);
				// When the image is narrower than the view, horizontal drag is dropped and
				// vertical drag is cut so the translation stays between -maxTransY and 0.
				if (scaleWidth < view.viewWidth) {
					deltaX = 0f;
					if (y + deltaY > 0) {
						deltaY = -y;
					} else if (y + deltaY < -view.maxTransY) {
						deltaY = -(y + view.maxTransY);
					}
				} else if (scaleHeight < view.viewHeight) {
					deltaY = 0f;
					if (x + deltaX > 0) {
						deltaX = -x;
					} else if (x + deltaX < -view.maxTransX) {
						deltaX = -(x + view.maxTransX);
					}
				} else {
					// Both sides overflow, so each axis is cut: with x = -550, maxTransX 600 and a
					// drag of -80, deltaX becomes -50 and x stops at -600.
					if (x + deltaX > 0)
						deltaX = -x;
					else if (x + deltaX < -view.maxTransX)
						deltaX = -(x + view.maxTransX);

					if (y + deltaY > 0)
						deltaY = -y;
					else if (y + deltaY < -view.maxTransY)
						deltaY = -(y + view.maxTransY);
				}
				view.matrix.postTranslate(deltaX, deltaY);
				// The next move is measured from here, so each drag step is relative.
				view.lastTouch.set(curr.x, curr.y);
			}
			break;
		}
		view.setImageMatrix(view.matrix);
		view.invalidate();
		return true;
	}
}
