/*
 * Implements MessageSelectionCallback by ignoring each selected address, so a selection in the
 * owning view has no effect through this callback.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.mail.MailAddress;

/**
 * 空的MessageSelectionCallback实现.
 */
class EmptyMessageSelectionCallback implements MessageSelectionCallback {

    /**
     * 所属的地址视图.
     */
    final EmailAddrTextView addressView;

    EmptyMessageSelectionCallback(EmailAddrTextView addressView) {
        this.addressView = addressView;
    }

    @Override
    public void onMessageSelected(MailAddress address) {
        // 什么都不做
    }
}
