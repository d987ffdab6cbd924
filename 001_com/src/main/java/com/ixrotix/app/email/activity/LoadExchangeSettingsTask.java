/*
 * Fetches the account's out-of-office settings in the background behind a progress dialog. It then
 * shows them on the settings screen, or shows dialog 5 on failure.
 */
package com.ixrotix.app.email.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.exchange.ExchangeUtils;
import com.ixrotix.app.exchange.OofSettings;

class LoadExchangeSettingsTask extends AsyncTask<Void, Void, OofSettings> {
    final OofMessageSettings settings;

    ProgressDialog progressDialog;

    LoadExchangeSettingsTask(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    protected OofSettings doInBackground(Void... params) {
        return loadSettings(params);
    }

    @Override
    protected void onPostExecute(OofSettings result) {
        onSettingsLoaded(result);
    }

    /**
     * Runs on the UI thread before loading starts. The dialog is indeterminate and cannot be
     * cancelled, so it stays up until onSettingsLoaded closes it.
     */
    @Override
    protected void onPreExecute() {
        // 禁用刷新按钮
        settings.refreshButton.setEnabled(false);

        // 显示加载进度
        progressDialog = ProgressDialog.show(settings, "",
                settings.getResources().getText(
                        StringIds.loading_oof_settings), true, false);
    }

    //执行设置加载
    protected OofSettings loadSettings(Void... params) {
        return ExchangeUtils.loadOofSettings(settings, settings.account);
    }

    // 加载设置
    protected void onSettingsLoaded(OofSettings result) {
        progressDialog.cancel();
        //如果成功的话
        if (result != null) {
            // settingsLoaded turns true only after the views are filled. OofTypeSelectionListener
            // reads it before marking the form changed.
            settings.showOofSettings(result);
            settings.settingsLoaded = true;
        } else {
            //报错
            settings.showDialog(5);
        }
    }
}
