/*
 * Identifies a notification by tag and id through one encoded string. Two keys with the same tag
 * and id are therefore equal and hash alike in NotificationStorage's map.
 */
package ixrotix.app;

import android.util.Base64;

public class NotificationKey {
    public String tag;
    public int id;
    final NotificationStorage outer_;

    public NotificationKey(final NotificationStorage outer, final String tag, final int id) {
        this.outer_ = outer;
        this.tag = tag;
        this.id = id;
    }
    
    public String toKey() {
        // A null tag is encoded as the text "(null)", so it matches a key whose tag is that
        // literal text.
        final String stringToEncode =
            (tag == null) ? "(null)" : tag;
        return Base64.encodeToString(stringToEncode.getBytes(),
            Base64.NO_WRAP) + "," + id;
    }

    public boolean equals(Object obj) {
        return toKey().equals(((NotificationKey) obj).toKey());
    }
    
    public int hashCode() {
        return toKey().hashCode();
    }
}
