package com.ixrotix.app.launcher;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

/**
 * The home screen: a row of screens (CellLayouts) of which one is shown; a fling or a focus move
 * past the edge shows the next one. Items dragged onto a free cell of the shown screen move there.
 */
public class Workspace extends ViewGroup implements DropTarget, DropCallback {
    static final int SCREEN_COUNT = 3;

    Launcher launcher;
    DragController dragController;
    Folder openFolder;
    private int currentScreen;
    private final GestureDetector gestureDetector;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        int columns = Launcher.columns > 0 ? Launcher.columns : 4;
        int rows = Launcher.rows > 0 ? Launcher.rows : 4;
        for (int i = 0; i < SCREEN_COUNT; i++) {
            CellLayout screen = new CellLayout(context, columns, rows);
            screen.setVisibility(i == 0 ? VISIBLE : GONE);
            addView(screen);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) return false;
                snapToScreen(currentScreen + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        setFocusable(true);
    }

    int getCurrentScreen() {
        return currentScreen;
    }

    CellLayout getScreen(int screen) {
        return (CellLayout) getChildAt(Math.max(0, Math.min(SCREEN_COUNT - 1, screen)));
    }

    Folder getOpenFolder() {
        return openFolder;
    }

    void snapToScreen(int screen) {
        screen = Math.max(0, Math.min(SCREEN_COUNT - 1, screen));
        getChildAt(currentScreen).setVisibility(GONE);
        currentScreen = screen;
        getChildAt(currentScreen).setVisibility(VISIBLE);
    }

    void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
        getScreen(screen).addItem(child, cellX, cellY, spanX, spanY);
        if (child instanceof DropTarget && dragController != null) {
            dragController.addDropTarget((DropTarget) child);
        }
    }

    void clearItems() {
        for (int i = 0; i < SCREEN_COUNT; i++) {
            CellLayout screen = getScreen(i);
            for (int j = 0; j < screen.getChildCount(); j++) {
                View child = screen.getChildAt(j);
                if (child instanceof DropTarget && dragController != null) {
                    dragController.removeDropTarget((DropTarget) child);
                }
            }
            screen.removeAllViews();
        }
    }

    /**
     * The free cells of the shown screen: a vacant cell for each free rectangle; occupied, when
     * given, receives the grid row by row.
     */
    CellInfo findVacantCells(boolean[] occupied) {
        CellLayout screen = getScreen(currentScreen);
        boolean[][] grid = screen.getOccupied();
        CellInfo info = new CellInfo();
        info.cellX = -1;
        info.cellY = -1;
        for (int y = 0; y < screen.rows; y++) {
            for (int x = 0; x < screen.columns; x++) {
                if (occupied != null && occupied.length > y * screen.columns + x) {
                    occupied[y * screen.columns + x] = grid[x][y];
                }
                CellLayout.expandFromCell(info, x, y, screen.columns, screen.rows, grid);
            }
        }
        return info;
    }

    /** Removes the items of the given components or packages from every screen. */
    void removeItems(HashSet<String> packages) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(getContext());
        for (int i = 0; i < SCREEN_COUNT; i++) {
            post(new RemoveMatchingItemsTask(this, getScreen(i), packages, getContext().getPackageManager(), widgets));
        }
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == FOCUS_LEFT && currentScreen > 0) {
            snapToScreen(currentScreen - 1);
            return true;
        } else if (direction == FOCUS_RIGHT && currentScreen < SCREEN_COUNT - 1) {
            snapToScreen(currentScreen + 1);
            return true;
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) || true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private int[] cellAt(int x, int y) {
        CellLayout screen = getScreen(currentScreen);
        int[] origin = new int[2];
        screen.getLocationOnScreen(origin);
        return screen.pointToCell(x - origin[0], y - origin[1]);
    }

    @Override
    public boolean acceptDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (!(dragInfo instanceof ShortcutInfo || dragInfo instanceof AppEntry)) return false;
        int[] cell = cellAt(x, y);
        return !getScreen(currentScreen).getOccupied()[cell[0]][cell[1]];
    }

    @Override
    public void onDrop(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        int[] cell = cellAt(x, y);
        ShortcutInfo item = dragInfo instanceof AppEntry ? ((AppEntry) dragInfo).makeShortcut() : (ShortcutInfo) dragInfo;
        LauncherModel.addItemToContainer(launcher, item, ItemInfo.CONTAINER_DESKTOP, currentScreen, cell[0], cell[1]);
        launcher.bindItem(item);
    }

    @Override
    public void onDragEnter(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragOver(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DropCallback source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    /** A workspace item that went somewhere leaves its old cell. */
    @Override
    public void onDropResult(View target, boolean success) {
        launcher.onWorkspaceDropResult(target, success);
    }
}
