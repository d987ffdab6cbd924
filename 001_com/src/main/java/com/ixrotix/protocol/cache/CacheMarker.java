/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixrotix.protocol.cache;

class CacheMarker
{
}
