package com.ixrotix.app.launcher.widget;

/**
 * The last work status that TimecardWidget broadcast.
 */
enum WorkStatus {
    /**
     * The current time is within work hours, or work hours are forced on.
     */
    WORKING,

    /**
     * The current time is outside work hours, or work hours are forced off.
     */
    NOT_WORKING,

    /**
     * The work status has not been determined yet.
     */
    UNKNOWN
}
