/*
 * Abstract size-capped map that wraps each value in a CacheEntry counting reads; tryPut refuses
 * null keys and any insert once 500 entries exist, and nothing is ever evicted.
 */
package com.ixrotix.protocol.cache;

import java.util.HashMap;

public abstract class BoundedCache
{
    private final static int MAX_ENTRY_COUNT = 500;

    private final HashMap entries = new HashMap();

    protected BoundedCache()
    {
    }

    public boolean tryPut(Object key, Object value)
    {
        boolean add;

        // At the cap even replacing an existing key is refused; below it, replacing an existing
        // key resets its hit count to zero.
        if ((entries.size() >= MAX_ENTRY_COUNT) || (key == null))
            add = false;
        else
        {
            CacheEntry entry = new CacheEntry();
            entry.value = value;
            entries.put(key, entry);

            add = true;
        }

        return add;
    }

    public Object get(Object key)
    {
        CacheEntry entry;

        if (key != null && (entry = (CacheEntry) entries.get(key)) != null)
        {
            entry.hits++;
            return entry.value;
        }

        return null;
    }

    public Object remove(Object key)
    {
        CacheEntry entry = (CacheEntry) entries.remove(key);
        return entry != null ? entry.value : null;
    }

    public void clear()
    {
        entries.clear();
    }
}
