/*
 * Declares an empty final class with no fields or methods.
 */
package ixrotix.data;

public final class ContactsNamespace {
}
