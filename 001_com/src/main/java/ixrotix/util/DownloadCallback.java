package ixrotix.util;

/** Told on the main thread how HttpUtil.downloadFileAsync ended. */
public abstract class DownloadCallback {
    public abstract void onSuccess();

    public abstract void onFailure();
}
