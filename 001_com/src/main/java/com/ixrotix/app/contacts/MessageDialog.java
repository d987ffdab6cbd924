package com.ixrotix.app.contacts;

/**
 * A message dialog of ImportVCardActivity, named by ViewIds.ioErrorDialog or
 * ViewIds.noVCardFileDialog.
 */
class MessageDialog {

    final ImportVCardActivity activity;
    final int id;

    MessageDialog(ImportVCardActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    /** The message shown for this dialog. */
    int getMessage() {
        return id == ViewIds.ioErrorDialog ? StringIds.ioError : StringIds.noVCardFile;
    }
}
