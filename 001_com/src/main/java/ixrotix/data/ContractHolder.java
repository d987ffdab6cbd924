/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package ixrotix.data;

public final class ContractHolder {
}
