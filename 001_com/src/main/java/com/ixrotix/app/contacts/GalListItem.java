package com.ixrotix.app.contacts;

/**
 * One detail line of a GAL contact. Types: 0 work phone, 1 e-mail, 2 office, 3 mobile or home
 * phone.
 */
class GalListItem {

    final int type;
    final String value;
    final CharSequence label;

    GalListItem(int type, CharSequence label, String value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }
}
