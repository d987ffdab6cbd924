/*
 * Holds one cached value and the number of BoundedCache.get hits on it.
 */
package com.ixrotix.protocol.cache;

class CacheEntry
{
    int hits;

    Object value;
}
