/*
 * Pinch-zoom for TouchImageView: each scale event multiplies currentScale, keeps it between
 * minScale and maxScale, recomputes the pan limits maxTransX and maxTransY, applies the step to
 * the shared matrix and, when shrinking, pulls the image back so no gap opens. TouchListener then
 * applies the matrix.
 */
package com.ixrotix.app.imageviewer;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final TouchImageView view;
	ScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Mode 2 stops TouchListener from panning during the pinch.
		view.touchMode = 2;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float origScale = view.currentScale;
		// Each step's factor is limited to the range 0.5 to 1.5.
		float mScaleFactor = (float) Math.min(Math.max(.5f,
				detector.getScaleFactor()), 1.5);
		view.currentScale *= mScaleFactor;

		if (view.currentScale > view.maxScale) {
			view.currentScale = view.maxScale;
			// Recomputes the step so the matrix lands exactly on the limit: at 2.5 a step of 1.5
			// would give 3.75, so the step becomes 3 / 2.5 = 1.2.
			mScaleFactor = view.maxScale / origScale;
		} else if (view.currentScale < view.minScale) {
			view.currentScale = view.minScale;
			mScaleFactor = view.minScale / origScale;
		}

		// The farthest left the translation may go: viewWidth 1000, offsetX 100, scale 2 gives
		// 2000 - 1000 - 400 = 600.
		view.maxTransX = (view.viewWidth * view.currentScale) - view.viewWidth
				- (2 * view.offsetX * view.currentScale);
		view.maxTransY = (view.viewHeight * view.currentScale) - view.viewHeight
				- (2 * view.offsetY * view.currentScale);

		// While either scaled side still fits the view, zoom about the view centre; otherwise
		// about the fingers' focus.
		if ((view.contentWidth * view.currentScale) <= view.viewWidth
				|| (view.contentHeight * view.currentScale) <= view.viewHeight) {
			view.matrix.postScale(mScaleFactor, mScaleFactor,
					view.viewWidth / 2, view.viewHeight / 2);
			if (mScaleFactor < 1) {
				// Zooming out can move the image past an edge; along the axis that still
				// overflows, the translation is pulled back into the range -maxTrans to 0.
				view.matrix.getValues(view.matrixValues);
				float x = view.matrixValues[Matrix.MTRANS_X];
				float y = view.matrixValues[Matrix.MTRANS_Y];
				if (mScaleFactor < 1) {
					if (Math.round(view.contentWidth * view.currentScale) < view.viewWidth) {
						if (y < -view.maxTransY)
							view.matrix.postTranslate(0, -(y + view.maxTransY));
						else if (y > 0)
							view.matrix.postTranslate(0, -y);
					} else {
						if (x < -view.maxTransX)
							view.matrix.postTranslate(-(x + view.maxTransX), 0);
						else if (x > 0)
							view.matrix.postTranslate(-x, 0);
					}
				}
			}
		} else {
			view.matrix.postScale(mScaleFactor, mScaleFactor,
					detector.getFocusX(), detector.getFocusY());
			view.matrix.getValues(view.matrixValues);
			float x = view.matrixValues[Matrix.MTRANS_X];
			float y = view.matrixValues[Matrix.MTRANS_Y];
			// Both sides overflow here, so both translations are pulled back into range.
			if (mScaleFactor < 1) {
				if (x < -view.maxTransX)
					view.matrix.postTranslate(-(x + view.maxTransX), 0);
				else if (x > 0)
					view.matrix.postTranslate(-x, 0);
				if (y < -view.maxTransY)
					view.matrix.postTranslate(0, -(y + view.maxTransY));
				else if (y > 0)
					view.matrix.postTranslate(0, -y);
			}
		}
		return true;
	}
}
