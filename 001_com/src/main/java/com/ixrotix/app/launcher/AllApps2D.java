package com.ixrotix.app.launcher;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The all-apps list as a grid: a tap starts the application, a long press drags it onto the
 * workspace.
 */
public class AllApps2D extends FrameLayout implements LauncherView, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DropCallback {
    Launcher launcher;
    DragController dragController;
    final GridView grid;
    final ArrayList apps = new ArrayList();
    ArrayAdapter adapter;

    public AllApps2D(Context context) {
        super(context);
        grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (80 * context.getResources().getDisplayMetrics().density));
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        setBackgroundColor(0xE0000000);
        addView(grid);
        adapter = createAdapter(context);
        grid.setAdapter(adapter);
        setOnClickListener(new AllAppsClickListener(this));
    }

    ArrayAdapter createAdapter(Context context) {
        return new AllApps2DAdapter(this, context, apps);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
        launcher.startActivitySafely(entry.intent, "all apps: " + entry.componentName);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (!view.isInTouchMode() || dragController == null) return false;
        dragController.startDrag(view, this, parent.getItemAtPosition(position), DragController.MODE_KEEP_SOURCE);
        launcher.setAllAppsVisible(false);
        return true;
    }

    @Override
    public void onDropResult(View target, boolean success) {
    }

    @Override
    public boolean isActive() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void setItems(ArrayList items) {
        apps.clear();
        apps.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addItems(ArrayList items) {
        for (Object item : items) {
            if (!apps.contains(item)) apps.add(item);
        }
        java.util.Collections.sort(apps, new ItemTitleComparator());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeItems(ArrayList items) {
        apps.removeAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItems(ArrayList items) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reset() {
        grid.setSelection(0);
    }

    @Override
    public void onShow() {
        grid.requestFocus();
    }

    @Override
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void setPage(DragController page) {
        this.dragController = page;
    }

    @Override
    public void setProgress(float progress, boolean isFromTwoFingerDownSwipe) {
        setAlpha(progress);
    }
}
