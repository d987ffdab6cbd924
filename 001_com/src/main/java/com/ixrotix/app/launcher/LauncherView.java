/*
 * Contract for a launcher view that holds items, set in bulk or changed by add, remove and update,
 * and that reacts to show and progress calls.
 */
package com.ixrotix.app.launcher;

import java.util.ArrayList;

public interface LauncherView {
	boolean isActive();
	boolean isOpaque();
	void addItems(ArrayList items);
	void reset();
	void removeItems(ArrayList items);
	void updateItems(ArrayList items);
	void onShow();
	void setItems(ArrayList items);
	void setLauncher(Launcher launcher);
	void setPage(DragController page);
	void setProgress(float progress, boolean isFromTwoFingerDownSwipe);
}
