package com.ixrotix.app.exchange.policy;

import android.content.Context;

import ixrotix.app.FileViewer;

/**
 * Tells whether an attachment can be opened while attachment encryption is required: only the
 * files that the app's own viewers open, so the decrypted content never leaves the app.
 */
public class EncryptionCheck {
    public static boolean isSupportedFile(Context context, String fileName) {
        return fileName != null && (FileViewer.isIcsFile(fileName) || FileViewer.isVCardFile(fileName)
                || FileViewer.isAudioFile(fileName));
    }
}
