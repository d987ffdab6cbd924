/*
 * Status code and app list shared by the background download; the status starts at 0.
 */
package com.ixrotix.service;

public class DownloadState {

    public int status;
    public UpdateInfo downloads;

    public DownloadState() {
        status = 0;
        downloads = new UpdateInfo();
    }
}
