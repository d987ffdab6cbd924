/*
 * Exposes the call-log routing activity under this name; CalllogLoaderImpl holds all its
 * behaviour.
 */
package com.ixrotix.app.core;

public class CalllogLoader extends CalllogLoaderImpl {
}
