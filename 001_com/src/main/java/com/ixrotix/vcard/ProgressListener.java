package com.ixrotix.vcard;

/**
 * Told by VCardParser as it reads the entries of a vCard file.
 */
public interface ProgressListener {

    void onStart();

    /** One entry was read. */
    void onProgress(VCardEntry entry);

    void onFinish();
}
