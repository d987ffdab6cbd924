package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

/** After the body is shown: looks the sender up among the contacts for the badge. */
class SenderTask extends AsyncTask<Long, Void, Void> {
    final MessageViewFragment fragment;

    SenderTask(MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Long... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled() && fragment.getActivity() != null) {
            fragment.reloadSender();
        }
    }
}
