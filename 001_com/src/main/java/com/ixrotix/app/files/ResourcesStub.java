/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixrotix.app.files;

public final class ResourcesStub
{
}
