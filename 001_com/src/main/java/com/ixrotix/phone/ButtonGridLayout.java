/*
 * Lays out twelve children as a grid of 3 columns by 4 rows anchored to the bottom edge. Sizes are
 * computed once in onFinishInflate, which caches the children and measures the first; onMeasure
 * and onLayout only reuse those values, so children are not remeasured later.
 */
package com.ixrotix.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ButtonGridLayout extends ViewGroup
{
  private int gridWidth;
  private int gridHeight;
  private int cellWidth;
  private int cellHeight;
  private int childWidth;
  private int childHeight;

  /**
   * Cache of the first twelve children; any later children are never laid out.
   */
  private View[] cells = new View[12];
  
  //----------------------------------------------------
  public ButtonGridLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  //----------------------------------------------------
  public ButtonGridLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  //----------------------------------------------------
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    //-- prefetch cells, as we're going to be accessing them many times
    
    View[] childs = cells;
    for (int cnt = 0; cnt < 12; cnt++)
    {
      // Needs at least twelve inflated children, since getChildAt returns null past the end.
      View child = getChildAt(cnt);
      childs[cnt]=child;
      
      // Spec 0 is UNSPECIFIED with size 0, so each child reports its natural size.
      child.measure(0, 0);
    }

    //-- assuming all are same - really bad
    childWidth = childs[0].getMeasuredWidth();
    childHeight = childs[0].getMeasuredHeight();
    
    // A cell is one child plus this view's padding on both sides; a 100x80 child with 10 padding
    // all round gives a 120x100 cell and a 360x400 grid.
    cellWidth = childWidth+getPaddingLeft()+getPaddingRight();
    cellHeight = childHeight+getPaddingTop()+getPaddingBottom();
    
    gridWidth = cellWidth * 3;
    gridHeight = cellHeight * 4;
  }

  //----------------------------------------------------
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    View[] childs = cells;
    
    int paddingLeft = getPaddingLeft();
    
    int childWidth = this.childWidth;
    int childHeight = this.childHeight;
    int cellWidth = this.cellWidth;
    int cellHeight = this.cellHeight;
    
    // Places the first row so that the grid ends at the bottom; height 500, grid 400 and top
    // padding 10 put it at 110.
    int paddingTop = (b-t - gridHeight) + getPaddingTop();
    
    int childIdx = 0;
    for (int ynum = 0; ynum < 4; ynum++)
    {
      //-- col0 = paddingLeft, col2 = paddingLeft + 2 * cellWidth
      int x = paddingLeft;
      for (int xnum = 0; xnum < 3; xnum++, childIdx++)
      {
        View child = childs[childIdx];
        child.layout(x, paddingTop, x + childWidth, paddingTop + childHeight);
        x += cellWidth;
      }
      paddingTop += cellHeight;
    }
  }

  //----------------------------------------------------
  @Override 
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The size set by super.onMeasure is replaced below by the cached grid size, resolved against
    // each spec.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      
    //-- should we analyze size measure spec'ce or just return?
    setMeasuredDimension(resolveSize(gridWidth, widthMeasureSpec), resolveSize(gridHeight, heightMeasureSpec));
  }
}
