/*
 * Empty package-private class with no members or behavior.
 */
package com.ixrotix.settings;

class PlaceholderClass {}
