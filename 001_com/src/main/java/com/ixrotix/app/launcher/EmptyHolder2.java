/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixrotix.app.launcher;

public final class EmptyHolder2 {
}
