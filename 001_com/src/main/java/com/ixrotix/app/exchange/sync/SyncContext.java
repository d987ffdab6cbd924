package com.ixrotix.app.exchange.sync;

/**
 * The owner of the contact data entries and operation builders of one contacts sync.
 */
class SyncContext {
}
