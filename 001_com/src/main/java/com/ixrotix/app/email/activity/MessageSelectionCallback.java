/*
 * Callback that receives a single selected MailAddress.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.mail.MailAddress;

public interface MessageSelectionCallback {

    /**
     * 一个地址已被选中
     */
    void onMessageSelected(MailAddress address);
}
