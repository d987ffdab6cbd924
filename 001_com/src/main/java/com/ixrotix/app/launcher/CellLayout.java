package com.ixrotix.app.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One screen of the workspace: a grid of columns x rows cells; each child covers the cells its
 * LayoutParams name.
 */
public class CellLayout extends ViewGroup {
    final int columns;
    final int rows;

    static final class LayoutParams extends ViewGroup.LayoutParams {
        int cellX;
        int cellY;
        int cellHSpan = 1;
        int cellVSpan = 1;

        LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }

    CellLayout(Context context, int columns, int rows) {
        super(context);
        this.columns = columns;
        this.rows = rows;
    }

    void addItem(View child, int cellX, int cellY, int spanX, int spanY) {
        addView(child, new LayoutParams(cellX, cellY, spanX, spanY));
    }

    /** occupied[x][y] is true where a child covers the cell. */
    boolean[][] getOccupied() {
        boolean[][] occupied = new boolean[columns][rows];
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams p = getChildAt(i).getLayoutParams();
            if (!(p instanceof LayoutParams)) continue;
            LayoutParams lp = (LayoutParams) p;
            for (int x = lp.cellX; x < Math.min(columns, lp.cellX + lp.cellHSpan); x++) {
                for (int y = lp.cellY; y < Math.min(rows, lp.cellY + lp.cellVSpan); y++) {
                    if (x >= 0 && y >= 0) occupied[x][y] = true;
                }
            }
        }
        return occupied;
    }

    /** The cell {x, y} under a point given in this view's coordinates. */
    int[] pointToCell(int x, int y) {
        int cellWidth = Math.max(1, getWidth() / columns);
        int cellHeight = Math.max(1, getHeight() / rows);
        return new int[] {Math.max(0, Math.min(columns - 1, x / cellWidth)), Math.max(0, Math.min(rows - 1, y / cellHeight))};
    }

    /**
     * Adds to info.vacantCells every free rectangle whose top left cell is (cellX, cellY), in a
     * grid of xCount x yCount cells.
     */
    static void expandFromCell(CellInfo info, int cellX, int cellY, int xCount, int yCount, boolean[][] occupied) {
        if (occupied[cellX][cellY]) return;
        int maxHeight = yCount - cellY;
        for (int width = 1; cellX + width <= xCount && !occupied[cellX + width - 1][cellY]; width++) {
            int height = 1;
            while (height < maxHeight && !occupied[cellX + width - 1][cellY + height]) height++;
            maxHeight = height;
            for (int h = 1; h <= height; h++) {
                VacantCell cell = VacantCell.obtain();
                cell.cellX = cellX;
                cell.cellY = cellY;
                cell.spanX = width;
                cell.spanY = h;
                info.vacantCells.add(cell);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = width / columns;
        int cellHeight = height / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / columns;
        int cellHeight = (b - t) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellWidth;
            int top = lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
