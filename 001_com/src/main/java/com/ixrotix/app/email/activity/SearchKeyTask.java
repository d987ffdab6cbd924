package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixrotix.app.email.provider.SearchResult;

/** Loads the rows of a server search, for paging through its results. */
class SearchKeyTask extends AsyncTask<Void, Void, Cursor> {
    final MessageViewFragment fragment;
    final String searchKey;

    SearchKeyTask(MessageViewFragment fragment, String searchKey) {
        this.fragment = fragment;
        this.searchKey = searchKey;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return fragment.context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, SearchResult.PROJECTION,
                "searchKey = ?", new String[]{searchKey}, "timestamp DESC");
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (isCancelled() || fragment.getActivity() == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        fragment.releaseSearchCursor();
        fragment.searchCursor = cursor;
        fragment.repositionSearchCursor();
    }
}
