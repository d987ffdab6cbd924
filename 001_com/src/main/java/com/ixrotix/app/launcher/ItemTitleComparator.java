/*
 * Orders launcher items by title using the model's shared collator. Both arguments must be
 * ItemInfo with non-null titles; anything else throws ClassCastException or NullPointerException.
 */
package com.ixrotix.app.launcher;

import java.util.Comparator;

final class ItemTitleComparator implements Comparator {
    ItemTitleComparator() {
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareByTitle((ItemInfo) object, (ItemInfo) object2);
    }

    public final int compareByTitle(ItemInfo first, ItemInfo next) {
        return LauncherModel.collator.compare(first.title.toString(), next.title.toString());
    }
}
