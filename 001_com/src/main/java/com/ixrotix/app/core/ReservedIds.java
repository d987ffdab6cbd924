/*
 * Declares an empty final class with no constants or methods.
 */
package com.ixrotix.app.core;

public final class ReservedIds {
}
