/*
 * Flat bar view that fills its whole size with a background color and overlays a progress color
 * whose width is proportional to progress out of 3.
 */
package com.ixrotix.app.installer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrotix.app.core.ColorIds;

public class TopBar$ProgressBar extends View {

	private Paint paint;
	
	private int backgroundColor = 0xff4d4d4d;
	private int progressColor = ColorIds.secondaryColor;
	private int progress;
	
	public TopBar$ProgressBar(Context context) {
		super(context);
		initPaint();
	}
	
	public TopBar$ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeaureSpec) {
	    // Takes the sizes from the measure specs as given, ignoring their modes.
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeaureSpec);
	    setMeasuredDimension(width, height);
	}

	@Override
	public void draw(Canvas canvas) {	
		int height = getHeight();
		int width = getWidth();

		// progress runs from 0 to 3
		int progressWidth = width*progress/3;
		
		// At full progress the background is skipped, because the progress rectangle covers the
		// whole width. For example, width 90 and progress 2 give a 60-pixel fill drawn over the
		// background.
		if (progress < 3) {
			paint.setColor(backgroundColor);
			canvas.drawRect(0f, 0f, width, height, paint);
		}
		if (progress > 0) {
			paint.setColor(progressColor);		
			canvas.drawRect(0f, 0f, progressWidth, height, paint);
		}
		
		
	}

}
