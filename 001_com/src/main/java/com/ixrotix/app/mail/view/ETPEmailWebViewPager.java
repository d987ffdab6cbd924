/*
 * Keeps the pager from changing pages while the user drags inside an email web view that can still
 * scroll sideways or is selecting text. On SDK 8 to 10, canScroll reads hidden WebView fields
 * through reflection to find the selection state and keeps it in selectionActive. A later
 * NonLockingScrollView check uses that stored value to turn touch off.
 */
package com.ixrotix.app.mail.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.ixrotix.app.email.activity.EmailWebView;
import com.ixrotix.app.email.activity.NonLockingScrollView;

import java.lang.reflect.Field;

public class ETPEmailWebViewPager extends ViewPager {

	public ETPEmailWebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shared between canScroll calls: it is set when an EmailWebView is checked and read when a
	 * NonLockingScrollView is checked afterwards. On SDK levels other than 8 to 10 it stays false.
	 */
	private boolean selectionActive = false;
	
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
    {
        if (v instanceof EmailWebView) 
        {
        	if ((android.os.Build.VERSION.SDK_INT >= 9) && (android.os.Build.VERSION.SDK_INT <= 10)) {
        		selectionActive = isSelectingText((EmailWebView) v);
        	} else if (android.os.Build.VERSION.SDK_INT == 8) {
        		selectionActive = isTouchSelecting((EmailWebView) v);
        	}
        	
            // Returning true tells the pager that the child takes this drag, so a selection in
            // progress blocks paging even when the view cannot scroll.
            return (selectionActive || ((EmailWebView) v).canScrollX(-dx)); // Scroll according to user's finger when scrolling horizontally within view.
        } 
        else if (v instanceof NonLockingScrollView) 
        {
            ((NonLockingScrollView) v).setTouchDisabled(selectionActive);

            return super.canScroll(v, checkV, dx, x, y);
        } 
        else 
        {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
	
	private boolean isSelectingText(WebView webView) {
		   boolean isSelecting = false;
		   try {
		      // Any reflection failure, such as the field not existing on this build, is logged
		      // and reported as not selecting.
		      Field field = WebView.class.getDeclaredField("mSelectingText");
		      field.setAccessible(true);
		      isSelecting = (Boolean) field.getBoolean(webView);
		   } catch (Exception e) {
		      e.printStackTrace();
		   }
		   return isSelecting;
	}
	
	private boolean isTouchSelecting(WebView webView) {
		boolean isSelecting = false;
		try {
			Field field = WebView.class.getDeclaredField("mTouchSelection");
			field.setAccessible(true);
			boolean b1 = field.getBoolean(webView);
			field = WebView.class.getDeclaredField("mExtendSelection");
			field.setAccessible(true);
			boolean b2 = field.getBoolean(webView);
			
			// Either a touch selection or an extended selection counts as active.
			isSelecting = b1 || b2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSelecting;
	}

    /** Sets the adapter and shows the page at the position at once. */
    public void setAdapterWithPosition(android.support.v4.view.PagerAdapter adapter, int position) {
        setAdapter(adapter);
        setCurrentItem(position, false);
    }
}
