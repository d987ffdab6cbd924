package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.provider.SearchResult;

/** Loads one server search result for view. */
class SearchLoadTask extends AsyncTask<Void, Void, SearchResult> {
    final MessageViewFragment fragment;
    final long searchId;
    final boolean refresh;

    SearchLoadTask(MessageViewFragment fragment, long searchId, boolean refresh) {
        this.fragment = fragment;
        this.searchId = searchId;
        this.refresh = refresh;
    }

    @Override
    protected SearchResult doInBackground(Void... params) {
        return SearchResult.loadById(fragment.context, searchId);
    }

    @Override
    protected void onPostExecute(SearchResult result) {
        if (isCancelled() || fragment.getActivity() == null) {
            return;
        }
        if (result == null) {
            fragment.goBack();
        } else {
            fragment.onSearchResultLoaded(result);
        }
    }
}
