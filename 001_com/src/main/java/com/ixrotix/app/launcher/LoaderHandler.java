/*
 * Ends loading when any message arrives. It clears queued message 0 so a duplicate cannot finish
 * twice, unregisters the resume receiver, finishes the loader and dismisses the loading dialog.
 */
package com.ixrotix.app.launcher;

import android.os.Handler;
import android.os.Message;

class LoaderHandler extends Handler {
    final LauncherLoader2 loader;

    LoaderHandler(LauncherLoader2 loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message message) {
        loader.handler.removeMessages(0);
        loader.unregisterResumeReceiver();
        loader.finish();
        // A successful dismiss clears the field so later passes skip it; any exception is printed
        // and ignored.
        try {
            if(loader.loadingDialog!=null){
                loader.loadingDialog.dismiss();
                loader.loadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
