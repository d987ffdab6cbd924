/*
 * Value key whose equality and hash cover key, value, extra, sortOrder, flags and version. kind
 * takes part in neither, so two keys that differ only in kind are equal and hash alike.
 */
package com.ixrotix.app.contacts;

import android.text.TextUtils;

final class ContactKey
{
    String key;
    String extra;
    String value;
    int kind;
    int sortOrder;
    int flags;
    /**
     * New keys start at version 2, so a key compares unequal to one with any other version, even
     * if every other field matches.
     */
    int version = 2;
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof ContactKey)) {
            return false;
        }
        final ContactKey that = (ContactKey) o;
        // TextUtils.equals treats two nulls as equal, in line with hashCode mapping a null string
        // to 0.
        if (!TextUtils.equals(key, that.key)) {
            return false;
        }
        if (!TextUtils.equals(value, that.value)) {
            return false;
        }
        if (!TextUtils.equals(extra, that.extra)) {
            return false;
        }
        if (sortOrder != that.sortOrder) {
            return false;
        }
        if (flags != that.flags) {
            return false;
        }
        if (version != that.version) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((key == null) ? 0 : key.hashCode());
        result = PRIME * result + ((value == null) ? 0 : value.hashCode());
        result = PRIME * result + ((extra == null) ? 0 : extra.hashCode());
        result = PRIME * result + sortOrder;
        result = PRIME * result + flags;
        result = PRIME * result + version;
        return result;
    }
}
