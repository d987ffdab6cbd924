package com.ixrotix.app.exchange;

/**
 * A message that was moved to another mailbox in the app; the move is sent to the server with
 * MoveItems after the next sync of its old mailbox.
 */
public class MessageMoveRequest {
    public final long messageId;
    public final long mailboxId;

    public MessageMoveRequest(long messageId, long mailboxId) {
        this.messageId = messageId;
        this.mailboxId = mailboxId;
    }
}
