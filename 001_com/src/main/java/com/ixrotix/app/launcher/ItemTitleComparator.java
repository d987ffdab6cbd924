package com.ixrotix.app.launcher;

import java.util.Comparator;

final class ItemTitleComparator implements Comparator {
    ItemTitleComparator() {
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareByTitle((DomainType) object, (DomainType) object2);
    }

    /**
     * Locale-aware order from the shared collator. Both titles must be non-null, and compare
     * accepts only DomainType items.
     */
    public final int compareByTitle(DomainType first, DomainType next) {
        return LauncherModel.collator.compare(first.title.toString(), next.title.toString());
    }
}
