/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotix.app.core.activation;

class EmptyPlaceholder {
}
