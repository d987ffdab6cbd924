/*
 * Declares what a launcher screen must offer to receive bound data: binding items, folders and app
 * widgets, adding, removing and updating items, clearing and finishing bindings, and answering
 * page-count, loaded and paused queries.
 */
package com.ixrotix.app.launcher;

import java.util.ArrayList;
import java.util.HashMap;

public interface LauncherCallbacks {
    void bindAppWidget(AppWidgetItem appWidgetItem);

    void bindFolders(HashMap hashMap);

    void bindItems(ArrayList arrayList);
    void bindLoadedItems(ArrayList arrayList);

    void bindItemsFiltered(ArrayList arrayList, boolean showMicroApp);

    void bindItemsInRange(ArrayList arrayList, int start, int end);

    void clearBindings();

    void finishBinding();

    int getPageCount();

    boolean isBindingPaused();

    boolean isLoaded();

    void addItems(ArrayList arrayList);

    void removeItems(ArrayList arrayList);

    void updateItems(ArrayList arrayList);
}
