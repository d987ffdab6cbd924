/*
 * Runnable posted by ProgressShower that, on the handler's thread, sets the dialog message to the
 * file name and the entry name on two lines and advances the bar by one.
 */
package com.ixrotix.app.contacts;

import com.ixrotix.vcard.VCardEntry;

class ProgressUpdate implements Runnable {

    final ProgressShower shower;

    private VCardEntry progress;

    public ProgressUpdate(ProgressShower shower, VCardEntry progress) {
        super();
        this.shower = shower;
        this.progress = progress;
    }

    @Override
    public void run() {
        shower.progressDialog.setMessage(shower.fileName + "\n" +
                progress.getDisplayName());
        shower.progressDialog.incrementProgressBy(1);
    }
}
