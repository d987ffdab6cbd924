/*
 * Enumerates four contacts scopes: phone, call log, contacts and favorites.
 */
package ixrotix.data;

public enum ContactsScope {
    CONTACTS_PHONE,
    CONTACTS_CALLLOG,
    CONTACTS_CONTACTS,
    CONTACTS_FAVORITES
}
