/*
 * An ImageView drawn through a matrix that its listeners edit. onMeasure fits the bitmap inside
 * the view, centred, and resets zoom; ScaleListener and TouchListener then read and change matrix,
 * currentScale and the pan limits, which are package fields shared by all three.
 */
package com.ixrotix.app.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	private float imageWidth;
	private float imageHeight;
	Matrix matrix = new Matrix();

	/**
	 * 0 when idle, 1 while one finger drags, 2 while pinching.
	 */
	int touchMode = 0;
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();

	/**
	 * Zoom relative to the fitted size; ScaleListener keeps currentScale between these bounds.
	 */
	float minScale = 1f;
	float maxScale = 3f;

	ScaleGestureDetector scaleDetector;
	float currentScale = 1f;
	float[] matrixValues;
	float viewWidth, viewHeight;
	float maxTransX, maxTransY;
	float offsetX, offsetY;
	float contentWidth, contentHeight;

	public TouchImageView(Context context, AttributeSet attr) {
		super(context, attr);
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(new TouchListener(this));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The bitmap size is what onMeasure fits into the view.
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Fit scale is the smaller ratio: a 1264x948 image in a 1080x1920 view gives 0.854 against
		// 2.025, so 0.854, a 1080x810 image with offsetY (1920 - 810) / 2 = 555 and offsetX 0.
		float scaleX = (float) viewWidth / imageWidth;
		float scaleY = (float) viewHeight / imageHeight;
		float scale = Math.min(scaleX, scaleY);

		// setScale discards any earlier pan or zoom, matching the reset of currentScale.
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);
		currentScale = 1f;

		offsetY = viewHeight - (scale * imageHeight);
		offsetX = viewWidth - (scale * imageWidth);

		offsetY /= 2;
		offsetX /= 2;

		matrix.postTranslate(offsetX, offsetY);
		// The on-screen size of the image at currentScale 1.
		contentWidth = viewWidth - (2 * offsetX);
		contentHeight = viewHeight - (2 * offsetY);

		maxTransX = (viewWidth * currentScale) - viewWidth
				- (2 * offsetX * currentScale);
		maxTransY = (viewHeight * currentScale) - viewHeight
				- (2 * offsetY * currentScale);
		setImageMatrix(matrix);
	}
}
