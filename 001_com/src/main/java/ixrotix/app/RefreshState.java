/*
 * Stages of the pull-to-refresh header, read and set by the header listeners.
 */
package ixrotix.app;

enum RefreshState {
    PULL_TO_REFRESH,
    RELEASE_TO_REFRESH,
    REFRESHING
}
