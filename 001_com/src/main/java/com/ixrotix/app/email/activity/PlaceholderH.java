/*
 * An empty package-private class that declares no fields or methods.
 */
package com.ixrotix.app.email.activity;

class PlaceholderH {
}
