package com.ixrotix.service;

import com.ixrotix.service.config.ServerUrls;

/**
 * The server URLs under the name that the MDM registration and the crash reporter use.
 */
public class ServiceConstants extends ServerUrls {
}
