/*
 * Saves the out-of-office settings collected from the screen in the background behind a progress
 * dialog. On success it closes the screen with a toast, and on failure it shows dialog 7.
 */
package com.ixrotix.app.email.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.exchange.ExchangeUtils;

class VerifyExchangeTask extends AsyncTask<Void, Void, Boolean> {
    final OofMessageSettings settings;

    ProgressDialog progressDialog;

    VerifyExchangeTask(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveSettings(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSaveFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and not cancelable, so it stays up until onSaveFinished
        // cancels it.
        progressDialog = ProgressDialog.show(settings, "", settings.getResources().getText(StringIds.saving_oof_settings), true, false);
    }

    protected Boolean saveSettings(Void... params) {
        return ExchangeUtils.saveOofSettings(settings, settings.account, settings.collectOofSettings());

    }

    protected void onSaveFinished(Boolean result) {
        progressDialog.cancel();
        // A false result from saveOofSettings keeps the screen open with its edits.
        if (!result) {
            //显示错误提示
            settings.showDialog(7);
        } else {
            settings.finish();
            Toast.makeText(settings, StringIds.oof_settings_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
