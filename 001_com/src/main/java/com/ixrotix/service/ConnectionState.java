/*
 * Four connection states: none, XMPP disconnected, link disconnected and link connected.
 */
package com.ixrotix.service;

public enum ConnectionState {
	NONE,
	
	XMPP_DISCONNECTED,
	
	LINK_DISCONNECTED,
	
	LINK_CONNECTED,
}
