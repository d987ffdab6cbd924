/*
 * Wraps the web view used for mail content so every touch event also reaches a
 * ScaleGestureDetector, whose callbacks only log, while the base class still handles the event.
 * Scroll changes are recorded into scrollX and scrollY, fixHeight snapshots the current view
 * height for the scale-end log, and canScrollX answers whether horizontal scrolling is possible in
 * a given direction.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebSettings;

import ixrotix.util.EtpLog;
import ixrotix.webkit.ModifiedCABWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EmailWebView extends ModifiedCABWebView implements ScaleGestureDetector.OnScaleGestureListener {

	private ScaleGestureDetector scaleDetector;

	private int scrollX;
	private int scrollY;
	/**
	 * Stays -1 until fixHeight is called; it is only read by the onScaleEnd log.
	 */
	private int fixedHeight = -1;

	public EmailWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleDetector(context);
	}

	public EmailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleDetector(context);
	}

	public EmailWebView(Context context) {
		super(context);
		initScaleDetector(context);
	}

	private void initScaleDetector(Context context) {
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setZoomControlsEnabled(boolean enabled) {
		// looked up by reflection, the method is missing on older platforms
		try {
			Method m = WebSettings.class.getMethod("setDisplayZoomControls", boolean.class);
			// Every listed exception is swallowed, so where the method cannot be found or invoked
			// the call does nothing.
			m.invoke(this.getSettings(), enabled);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		scrollX = l;
		scrollY = t;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's own return value is ignored; whether the event is consumed is decided by
		// the base class, so scrolling and taps keep working during pinches.
		scaleDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		EtpLog.info("EmailWebView", "onScaleBegin");

		// Returning true lets the detector go on reporting this gesture through onScale.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		EtpLog.info("EmailWebView", "onScale");

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

		EtpLog.info("EmailWebView", "onScaleEnd Height: " + this.getContentHeight());
		EtpLog.info("EmailWebView", "onScaleEnd view Height: " + this.getHeight());
		EtpLog.info("EmailWebView", "onScaleEnd original Height: " + fixedHeight);

		EtpLog.info("EmailWebView", "Reloading...");
	}

	public void fixHeight() {
		fixedHeight = this.getHeight();
		EtpLog.info("EmailWebView", "fixing height to: " + fixedHeight);
	}

	public boolean canScrollX(int direction) {
		final int offset = computeHorizontalScrollOffset();
		// Scrollable distance: for example, range 1000 and extent 400 give 600, and a range of 0
		// means no horizontal scrolling in either direction.
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// A direction of 0 is handled like a positive one; with range 600 the right edge
			// counts as reached at offset 599, while a negative direction is false only at offset
			// 0.
			return offset < range - 1;
		}
	}
}
