/*
 * Outcomes of an update check: whether an update is needed, or which storage, network or
 * permission error stopped it.
 */
package com.ixrotix.app.core.activation;

public enum UpdateStatus {
    STATUS_NEED_UPDATE,
    STATUS_NO_UPDATE,
    ERROR_NOT_ENOUGH_STORAGE_SPACE,
    ERROR_NO_INTERNET_CONNECTED,
    ERROR_PERMISSIONS_OWNED_BY_OTHERS,
    ERROR_PERMISSIONS_MISSING,
    ERROR_DOWNLOAD_UPDATE_CONNECTION_ERROR
}
