/*
 * Set backed by the keys of a WeakHashMap with null values, so members drop out once nothing else
 * holds a strong reference to them. add returns false for an element already present. Iteration
 * and size follow the map's key set.
 */
package ixrotix.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakHashSet extends AbstractSet implements Set {
    private final WeakHashMap entries;

    public WeakHashSet() {
        this.entries = new WeakHashMap();
    }

    public Iterator iterator() {
        return this.entries.keySet().iterator();
    }

    public boolean add(Object object) {
        boolean result = false;
        if (this.entries.containsKey(object)) {
            result = false;
        } else {
            this.entries.put(object, (Object)null);
            result = true;
        }

        return result;
    }

    public int size() {
        return this.entries.size();
    }
}
