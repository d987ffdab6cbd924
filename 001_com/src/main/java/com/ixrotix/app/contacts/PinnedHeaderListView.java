/*
 * A ListView that draws a pinned header view on top of its first visible row. setAdapter requires
 * the adapter to implement ItemBinder; any other adapter makes the cast fail. The header is never
 * added as a child, so onMeasure and onLayout size and place it by hand, and dispatchDraw paints
 * it after the rows. updateHeader uses the first visible item's type to hide the header, pin it at
 * the top, or push it upward while fading it.
 */
package com.ixrotix.app.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    /**
     * The same object as the list adapter, kept with the ItemBinder type so updateHeader can ask
     * for item types and bind the header.
     */
    private ItemBinder headerAdapter;
    private View headerView;
    /**
     * Measured header size, used as the layout bounds each time the header is moved.
     */
    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View view) {
        headerView = view;

        if (headerView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.headerAdapter = (ItemBinder)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0,  0, headerWidth, headerHeight);
            // Runs again after each layout, so the header matches the first visible row once the
            // rows have been placed.
            updateHeader(getFirstVisiblePosition());
        }
    }

    public void updateHeader(int firstVisibleItem) {
        if (headerView == null) {
            return;
        }

        // Type 0 hides the header. Type 1 binds it fully opaque at the top. Type 2 lets the first
        // row's bottom edge push it up.
        switch(headerAdapter.getItemType(firstVisibleItem)) {
            case 0:
                headerVisible = false;
                break;

            case 1: {
                headerAdapter.bindItem(headerView, firstVisibleItem, 255);

                if (headerView.getTop() != 0) {
                    headerView.layout(0,  0, headerWidth, headerHeight);
                }

                headerVisible = true;
                break;
            }

            case 2: {
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int sectionHeight = firstView.getHeight();
                int headerHeight = headerView.getHeight();
                int y;
                int alpha = 255;

                // Example: with a 40 px header and the first row ending at 30, y is -10 and alpha
                // is 255*30/40, which gives 191. When the row's bottom is at 40 or lower, the
                // header stays at 0 and fully opaque.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }

                // Bind the header for this position with its transparency
                headerAdapter.bindItem(headerView, firstVisibleItem, alpha);

                // Laying out again only when the top has changed avoids a relayout on every call
                // with the same scroll position.
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, this.headerHeight + y);
                }

                headerVisible = true;
                break;
            }
        }
    }

    /**
     * Drawn after super.dispatchDraw, so the header sits above the list rows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
