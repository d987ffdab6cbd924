/*
 * Launcher item for a placed app widget. It holds the widget id, a title and the host view bound
 * to it, and adds the title and id to the values its parent class writes.
 */
package com.ixrotix.app.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

class AppWidgetItem extends ItemInfo {

    String title;
    AppWidgetHostView hostView = null;
    int appWidgetId;

    AppWidgetItem(int appWidgetId) {
        super();
        // item type of an app widget
        itemType = 5;
        this.appWidgetId = appWidgetId;
    }

    @Override
    void writeToValues(ContentValues v) {
        super.writeToValues(v);
        // The title must be set before saving; a null title throws NullPointerException here.
        v.put("title", title.toString());
        v.put("appWidgetId", this.appWidgetId);
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    @Override
    void unbind() {
        super.unbind();
        // Unbinding drops the host view reference, so the item no longer holds the view.
        this.hostView = null;
    }
}
