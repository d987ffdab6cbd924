package com.ixrotix.app.launcher;

/**
 * A view that takes dragged items: the drag controller asks it while an item moves over it, with
 * the touch point (x, y) in screen coordinates.
 */
interface DropTarget {
    boolean acceptDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragEnter(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragOver(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

    void onDragExit(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);
}
