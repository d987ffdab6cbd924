/*
 * Declares an empty package-private class that has no members.
 */
package com.ixrotix.app.launcher;

class Placeholder {
}
