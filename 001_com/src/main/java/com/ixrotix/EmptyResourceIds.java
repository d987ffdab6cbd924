package com.ixrotix;

/**
 * Holds no constants.
 */
public final class EmptyResourceIds {

}
