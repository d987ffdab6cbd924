package com.ixrotix.app.launcher;

import android.view.View;

/**
 * The source of a drag (DragSource): told where its item went once the drag ends.
 */
interface DropCallback {
    /** @param target the view of the drop target, null when nothing took the item */
    void onDropResult(View target, boolean success);
}
