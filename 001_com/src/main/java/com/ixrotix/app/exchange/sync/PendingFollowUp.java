package com.ixrotix.app.exchange.sync;

/**
 * A message whose flagLoaded is 2: its full body is fetched from the server on the next sync.
 */
class PendingFollowUp {
    final long messageId;
    final String serverId;

    PendingFollowUp(long messageId, String serverId) {
        this.messageId = messageId;
        this.serverId = serverId;
    }
}
