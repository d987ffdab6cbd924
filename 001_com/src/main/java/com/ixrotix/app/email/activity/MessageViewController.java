/*
 * Actions the pager sends to the message page currently shown: toolbar buttons, the move-to pick
 * and reloads.
 */
package com.ixrotix.app.email.activity;

public interface MessageViewController {
    public void setDeleted(boolean isDel);

    void reloadMessage();
    
    void selectMessage(long mailboxId, boolean returnResult);

    void setFlagged(boolean flag);

	void setRead(boolean unread);

}
