/*
 * Shows a list of string resource ids as text rows. A recycled view is reused when one is given;
 * otherwise the platform's simple_list_item_1 is inflated and used as a TextView. The layout
 * passed to the constructor goes to ArrayAdapter, but getView does not use it.
 */
package com.ixrotix.app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class IntegerListAdapter extends ArrayAdapter<Integer> {

    final ContactsListActivity activity;
    final LayoutInflater inflater;

    IntegerListAdapter(final ContactsListActivity contz, final Context context, final int layout, final LayoutInflater inflater){
        super(context, layout);
        this.activity = contz;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Items are string resource ids.
        int textRes = getItem(position);
        ((TextView)view).setText(textRes);
        return view;
    }
}
