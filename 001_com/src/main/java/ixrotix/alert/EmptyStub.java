/*
 * Declares an empty public class with no fields or methods.
 */
package ixrotix.alert;

public class EmptyStub {
}
