/*
 * Empty package-private class with no members or behavior.
 */
package com.ixrotix.app.core.screenlock;

class ScreenLockPlaceholder {
}
