package com.ixrotix.service.config;

/**
 * The server URLs under the name that the launcher's about screen uses.
 */
public class ServiceUrls extends ServerUrls {
}
