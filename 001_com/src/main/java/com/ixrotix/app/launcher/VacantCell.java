/*
 * Grid rectangle given by a cell position and span, with a shared pool so cells can be reused
 * instead of allocated. The pool is a linked stack guarded by one lock and capped at 100 cells.
 */
package com.ixrotix.app.launcher;

final class VacantCell {
	int cellX;
	int cellY;
   int spanX;
   int spanY;
   
   private VacantCell nextInPool;
   private static final int sPoolSize = 100;
   private static int sPoolPos = 0;
   private static VacantCell sPool;
   private static final Object sPoolSync = new Object();
    
    /**
     * Pops the most recently recycled cell or makes a new one; reused cells keep their old
     * coordinates, so callers set all four fields.
     */
    static VacantCell obtain() {
       synchronized (sPoolSync) {
          VacantCell cell;
          if (sPool != null) {
             cell = sPool;
             sPool = cell.nextInPool;
             sPoolPos--;
          } else {
             cell = new VacantCell();
          }
          return cell;
       }
    }
    
    void recycle() {
       synchronized (sPoolSync) {
          // Past the cap the cell is not pooled and is left to the garbage collector.
          if (sPoolPos < sPoolSize) {
             sPoolPos++;
             nextInPool = sPool;
             sPool = this;
          }
       }
    }
    
    @Override
    public String toString() {
        return "VacantCell[x=" + cellX + ", y=" + cellY +
                ", spanX=" + spanX + ", spanY=" +spanY + "]" ;
    }
}
