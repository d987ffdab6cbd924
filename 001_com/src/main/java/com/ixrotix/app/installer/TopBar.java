/*
 * Horizontal header of four tab icons linked by three progress bars, followed by a logo whose tap
 * goes to a TopBarCallbackImpl. initViews scales the static pixel sizes by screen density once per
 * process. It then adds the children in the order icon, bar, icon, bar, icon, bar, icon, logo.
 * onMeasure sizes the bars so that they share whatever width the icons, margins and logo leave.
 */
package com.ixrotix.app.installer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrotix.app.core.Drawables;

public class TopBar extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Static and zero until the first TopBar is built; it guards the one-time scaling of the
	 * static sizes below, and every later TopBar reuses the scaled values.
	 */
	private static float density;
	private static int firstIconMargin = 5;
	private static int logoMargin = 10;
	
	private Context context;
	private ImageView[] icons;
	private TopBar$ProgressBar[] progressBars;
	private ImageView logoView;
	private static int iconCount = 4;
	/**
	 * Each row pairs the normal and selected drawable of one tab; column 0 is the image set in
	 * initViews.
	 */
	private int[][] iconResources = {
			{Drawables.TAB_1_NORMAL, Drawables.TAB_1_SELECTED},
			{Drawables.TAB_2_NORMAL, Drawables.TAB_2_SELECTED},
			{Drawables.TAB_3_NORMAL, Drawables.TAB_3_SELECTED},
			{Drawables.TAB_4_NORMAL, Drawables.TAB_4_SELECTED}};
	private int logoResource = Drawables.LOGO_DEFAULT;
	private TopBarCallback clickHandler = new TopBarCallbackImpl(this);
	private static int paddingRight = 5;
	private static int paddingLeft = 5;
	private static int paddingTop = 5;
	private static int paddingBottom = 5;
	private int logoWidth;

	public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(); 
    }
	
	private void initViews() {
		// scale the pixel sizes to the screen density once
		if (density == 0) {
			// With density 2, firstIconMargin 5 becomes 10, logoMargin 10 becomes 20 and each
			// padding 5 becomes 10. The cast truncates, so with density 1.5 a size of 5 becomes 7.
			density = getContext().getResources().getDisplayMetrics().density;
			if (density != 1) {
				firstIconMargin = (int)(firstIconMargin*density);
				logoMargin = (int)(logoMargin*density);
				paddingRight = (int)(paddingRight*density);
				paddingLeft = (int)(paddingLeft*density);
				paddingTop = (int)(paddingTop*density);
				paddingBottom = (int)(paddingBottom*density);
			}
		}
		
        setOrientation(LinearLayout.HORIZONTAL); 
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xff1a1a1a);
        
        icons = new ImageView[iconCount];
        for (int i = 0; i < iconCount; i++) {
        	icons[i] = new ImageView(context);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	if (i == 0) {
        		params.leftMargin = firstIconMargin;        		
        	}
        	icons[i].setLayoutParams(params);
        	icons[i].setImageResource(iconResources[i][0]);
        }
        
        // One bar fewer than icons, since the bars sit between neighbouring icons; the 40 by 5
        // pixel size is only a starting value that onMeasure replaces.
        progressBars = new TopBar$ProgressBar[iconCount-1];
        for (int i = 0; i < iconCount - 1; i++) {
        	progressBars[i] = new TopBar$ProgressBar(context);
        	progressBars[i].setLayoutParams(new LinearLayout.LayoutParams(40, 5));
        }
        
        logoView = new ImageView(context);
        logoView.setImageResource(Drawables.LOGO_ICON);        
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.leftMargin = logoMargin;
        logoParams.gravity = Gravity.CENTER;
        logoView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        
        logoView.setLayoutParams(logoParams);
        
        logoView.setOnClickListener(this);
              
        for (int i = 0; i < iconCount - 1; i++) {
        	addView(icons[i]);
        	addView(progressBars[i]);
        }
        addView(icons[iconCount-1]);
        addView(logoView);
        
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeaureSpec) {
	    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
	    // An unspecified measure spec gives the natural sizes, so these widths ignore the parent's
	    // limits; every icon is assumed to be as wide as the first.
	    icons[0].measure(0, 0);
	    logoView.measure(0, 0);
	    int iconWidth = icons[0].getMeasuredWidth();
	    logoWidth = logoView.getMeasuredWidth();
	    // share the remaining width evenly between the progress bars
	    int width = (parentWidth - iconWidth*icons.length - firstIconMargin - logoMargin - logoWidth)/progressBars.length;
	    // Example: parent 480, icon width 60, margins 5 and 10, logo 50 give (480 - 240 - 5 - 10 -
	    // 50) / 3 = 58 pixels per bar, with the remainder dropped. One params object with a fixed
	    // height of 5 is shared by all three bars.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 5);
	    for (int i = 0; i < iconCount - 1; i++) {
	    	progressBars[i].setLayoutParams(params);
	    }
	    // The bars receive their new params before the superclass measures the children, so this
	    // pass already uses the computed width.
	    super.onMeasure(widthMeasureSpec, heightMeaureSpec);
	}

	@Override
	public void onClick(View v) {
        // Logo taps go to the callback; no other child registers this listener.
        if (logoView == v) {
            clickHandler.onTopBarAction();
        }
	}
	
	
}
