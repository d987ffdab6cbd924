/*
 * Empty package-private class with no members.
 */
package ixrotix.util;

class UnusedHolder {
}
