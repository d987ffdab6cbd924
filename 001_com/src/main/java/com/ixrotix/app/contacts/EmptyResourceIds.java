package com.ixrotix.app.contacts;

/**
 * Holds no resource IDs.
 */
public final class EmptyResourceIds
{
}
