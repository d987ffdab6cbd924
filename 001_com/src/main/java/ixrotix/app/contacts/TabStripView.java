/*
 * Tab bar layout that draws the selected tab last and paints two strip drawables along its bottom
 * edge, one on each side of that tab. selectedIndex follows whichever child reports itself
 * selected in childDrawableStateChanged. getChildDrawingOrder and dispatchDraw both read it.
 * Inside a HorizontalScrollView, the bar is measured at least as wide as the scroll view.
 */
package ixrotix.app.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class TabStripView extends LinearLayout {
  private Drawable leftStrip;
  private Drawable rightStrip;
  private int selectedIndex;
  private Context context;

  public TabStripView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initStrips();
  }

  private void initStrips() {
      try {
          Class<?> liner = Class.forName("android.view.ViewGroup");
          Field field = liner.getDeclaredField("mGroupFlags");
          field.setAccessible(true);
          // ORs 0x400 into ViewGroup's private mGroupFlags through reflection. Reflection failures
          // are printed and construction continues.
          field.setInt(this, field.getInt(this) | 0x400);
      } catch (ClassNotFoundException e) {
          e.printStackTrace();
      } catch (SecurityException e) {
          e.printStackTrace();
      } catch (NoSuchFieldException e) {
          e.printStackTrace();
      } catch (IllegalArgumentException e) {
          e.printStackTrace();
      } catch (IllegalAccessException e) {
          e.printStackTrace();
      }
      try {
          String packageName = this.getContext().getPackageName();
          Context c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
          Resources resources = c.getResources();
          int id = resources.getIdentifier("contacts_tab_bottom", "drawable", packageName);
          // Each strip is mutated separately, so the setState calls in dispatchDraw do not change
          // other users of the drawable.
          leftStrip = resources.getDrawable(id).mutate();
          rightStrip = resources.getDrawable(id).mutate();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       if (getParent() instanceof HorizontalScrollView) {
		    int hsvWidth = ((HorizontalScrollView) getParent()).getMeasuredWidth();
		    // The minimum width is set before the superclass measures, so this pass already
		    // respects it.
		    setMinimumWidth(hsvWidth);
	    }


    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected int getChildDrawingOrder(int childCount, int index) {
    int result;
    if (index == childCount - 1) {
      result = selectedIndex; // draw the selected child last
    } else if (index >= selectedIndex) {
      result = index + 1; // move the items after the selected view a slot back
    } else {
      result = index; // items before the selected one don't change
    }
    return result;
  }

  @Override
  public void childDrawableStateChanged(View child) {
    // A child that turns selected becomes the selected tab. Only the selected child's state
    // changes cause a redraw, because the strips copy its drawable state.
    if (child.isSelected()) {
      selectedIndex = indexOfChild(child);
    }
    if (child == getChildAt(selectedIndex)) {
      invalidate();
    }
    super.childDrawableStateChanged(child);
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    View selectedChild = getChildAt(selectedIndex);

    // The strips copy the selected tab's drawable state, such as pressed or focused.
    rightStrip.setState(selectedChild.getDrawableState());
    leftStrip.setState(selectedChild.getDrawableState());

    // get the left and right extents of the strip, adjusting for the current scroll position
    Rect selectedRect = new Rect();
    // Child positions are content coordinates, so the scroll offset is subtracted to get the
    // visible position.
    selectedRect.left = selectedChild.getLeft() - getScrollX();
    selectedRect.right = selectedChild.getRight() - getScrollX();

    int bottom = this.getHeight();

    // The left strip ends at the selected tab's left edge and is at least its intrinsic width.
    // Worked case: left 100 and width 20 give 0..100, while left 10 gives -10..10. The right strip
    // mirrors this up to the view width.
    leftStrip.setBounds(
      Math.min(0, selectedRect.left - leftStrip.getIntrinsicWidth()),
      bottom - leftStrip.getIntrinsicHeight(),
      selectedRect.left,
      bottom);

    rightStrip.setBounds(
      selectedRect.right,
      bottom - rightStrip.getIntrinsicHeight(),
      Math.max(getWidth(), selectedRect.right + rightStrip.getIntrinsicWidth()),
      bottom);

    leftStrip.draw(canvas);
    rightStrip.draw(canvas);  
  }
}
