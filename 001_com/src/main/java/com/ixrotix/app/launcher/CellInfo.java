/*
 * Holds the grid position and span of a layout cell and serves as context menu info for it.
 * markOccupied turns a flat occupancy grid into a two-dimensional one and passes it to
 * CellLayout.expandFromCell along with this object. findVacantCell then picks a position from
 * vacantCells, which holds pooled VacantCell objects. recycleCells returns those objects to the
 * pool and empties the list.
 */
package com.ixrotix.app.launcher;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

final class CellInfo implements ContextMenu.ContextMenuInfo {

  View view;
  int cellX;
  int cellY;
  int spanX;
  int spanY;
  int lastSpanX;
  int minSpanX;
  int minSpanY;
  int minCellX;
  int minCellY;
  boolean hasPosition;
  
  final ArrayList vacantCells = new ArrayList(100);
  final Rect tempRect = new Rect();
  
  /**
   * Returns every listed cell to the shared VacantCell pool before clearing the list, so
   * VacantCell.obtain can hand the same objects out again.
   */
  void recycleCells() {
    final ArrayList cells = vacantCells;
    final int count = cells.size();
    for (int i = 0; i < count; i++) {
        ((VacantCell) cells.get(i)).recycle();
    }
    cells.clear();
}

/**
 * A negative cellX or cellY means no position: the minimum spans and cells are set to
 * Integer.MIN_VALUE and the vacant list is emptied. Otherwise occupied is read row by row, so with
 * width 4 the cell at x=1, y=2 comes from index 2*4+1 = 9.
 */
void markOccupied(boolean[] occupied, int width, int height) {
	if (cellX < 0 || cellY < 0) {
		minSpanY = minSpanX = Integer.MIN_VALUE;
		minCellY = minCellX = Integer.MIN_VALUE;
        recycleCells();
		return;
	} 

    // copy the flat occupancy array into a 2D array
    boolean[][] array = new boolean[width][height];
    for (int y = 0; y < height; y++) {
    	for (int x = 0; x < width; x++) {
    		array[x][y] = occupied[y * width + x];
    	}
    }
    CellLayout.expandFromCell(this, cellX, cellY, width, height, array);
  }

  /**
   * Recycles the vacant list after searching, so a second call sees no vacant cells until the list
   * is filled again.
   */
  boolean findVacantCell(int[] cellXY, int spanX, int spanY) {
	  return findVacantCell(cellXY, spanX, spanY, true);
  }
  /**
   * The cell's own position comes first when it fits, then the first vacant cell of exactly the
   * size, then the first vacant cell at least as large.
   */
  boolean findVacantCell(int[] cellXY, int spanX, int spanY, boolean recycle) {
     boolean result = false;
     final ArrayList vacantCells = this.vacantCells;
     final int count = vacantCells.size();

      // The cell's own span is enough when it is at least as large in both directions.
      if (this.spanX >= spanX && this.spanY >= spanY) {
         cellXY[0] = cellX;
         cellXY[1] = cellY;
         result = true;
      }
      for (int i = 0; i < count && !result; i++) {
         VacantCell cell = (VacantCell) vacantCells.get(i);
         if (cell.spanX == spanX && cell.spanY == spanY) {
            cellXY[0] = cell.cellX;
            cellXY[1] = cell.cellY;
            result = true;
            break;
         }
      }
      for (int i = 0; i < count && !result; i++) {
         VacantCell cell = (VacantCell) vacantCells.get(i);
         if (cell.spanX >= spanX && cell.spanY >= spanY) {
            cellXY[0] = cell.cellX;
            cellXY[1] = cell.cellY;
            result = true;
            break;
         }
      }

      if (recycle) {
         recycleCells();
      }

      return result;
   }
  
   @Override
   public String toString() {
       return "Cell[view=" + (view == null ? "null" : view.getClass()) + ", x=" + cellX + ", y=" + cellY + "]";
   }
}
