/*
 * Display modes for the pattern view; LockPatternActivity sets Wrong after a failed unlock.
 */
package com.ixrotix.app.core.screenlock;

public enum PatternDisplayMode {

    Correct,

    Animate,

    Wrong
}
