package com.ixrotix.app.files;

/** The files app's strings; each field is the R string of the same name. */
public final class AppResources {
    public static final int accountStorage = R.string.accountStorage;
    public static final int delinkAccount = R.string.delinkAccount;
    public static final int delinkProgress = R.string.delinkProgress;
    public static final int filesTitle = R.string.filesTitle;
    public static final int msgCannotOpenFile = R.string.msgCannotOpenFile;
    public static final int msgDownloadFailed = R.string.msgDownloadFailed;
    public static final int msgDownloadInterrupted = R.string.msgDownloadInterrupted;
    public static final int msgDownloadRefused = R.string.msgDownloadRefused;
    public static final int msgDownloadStarted = R.string.msgDownloadStarted;
    public static final int msgDownloadUnavailable = R.string.msgDownloadUnavailable;
    public static final int msgDownloading = R.string.msgDownloading;
    public static final int msgIoError = R.string.msgIoError;
    public static final int msgItemInfo = R.string.msgItemInfo;
    public static final int msgLoading = R.string.msgLoading;
    public static final int msgOnlyFoldersAllowed = R.string.msgOnlyFoldersAllowed;
    public static final int msgPreparing = R.string.msgPreparing;
    public static final int msgStorageNotMounted = R.string.msgStorageNotMounted;
    public static final int noFileMessage = R.string.noFileMessage;
    public static final int noTokenMessage = R.string.noTokenMessage;
    public static final int rootName = R.string.rootName;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int uploadAbortedMessage = R.string.uploadAbortedMessage;
    public static final int uploadCompleteMessage = R.string.uploadCompleteMessage;
    public static final int uploadFailedMessage = R.string.uploadFailedMessage;
    public static final int uploadProgressMessage = R.string.uploadProgressMessage;
    public static final int uploadRejectedMessage = R.string.uploadRejectedMessage;
    public static final int uploadSkippedMessage = R.string.uploadSkippedMessage;
    public static final int uploadTimeoutMessage = R.string.uploadTimeoutMessage;
    public static final int uploadingFileMessage = R.string.uploadingFileMessage;
    public static final int welcomeHeadingText = R.string.welcomeHeadingText;
    public static final int welcomeMessageText = R.string.welcomeMessageText;
    public static final int welcomeSubtitleText = R.string.welcomeSubtitleText;

    private AppResources() {
    }
}
