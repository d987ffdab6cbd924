package com.ixrotix.app.browser;

import android.app.ListActivity;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.widget.ArrayAdapter;

import java.util.Map;
import java.util.Set;

/**
 * Lists the websites that keep data in the browser's storage or hold a location permission.
 */
public class WebsiteSettingsActivity extends ListActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.clear();
        WebStorage.getInstance().getOrigins(new ValueCallback<Map>() {
            @Override
            public void onReceiveValue(Map origins) {
                if (origins != null) {
                    for (Object origin : origins.keySet()) {
                        add((String) origin);
                    }
                }
            }
        });
        GeolocationPermissions.getInstance().getOrigins(new ValueCallback<Set<String>>() {
            @Override
            public void onReceiveValue(Set<String> origins) {
                if (origins != null) {
                    for (String origin : origins) {
                        add(origin);
                    }
                }
            }
        });
    }

    private void add(String origin) {
        if (adapter.getPosition(origin) < 0) {
            adapter.add(origin);
        }
    }
}
