package com.ixrotix.app.exchange.sync;

import android.content.Context;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.EasDebug;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.util.EtpLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Syncs one collection (mailbox) of an Exchange account: writes its part of a Sync request and
 * reads the server's answer. The connection, account and context come from the service.
 */
public abstract class AbstractSyncAdapter {
    public static final String ACCOUNT_TYPE = "com.ixrotix.app.exchange";

    public Mailbox mMailbox;
    public ExchangeUtils mService;
    public Context mContext;
    public EmailContent.Account mAccount;
    public android.accounts.Account mAmAccount;

    public AbstractSyncAdapter(Mailbox mailbox, ExchangeUtils service) {
        mMailbox = mailbox;
        mService = service;
        mContext = service.mContext;
        mAccount = service.mAccount;
        mAmAccount = new android.accounts.Account(mAccount.mEmailAddress, ACCOUNT_TYPE);
    }

    public abstract boolean parse(InputStream is) throws IOException;

    public abstract boolean hasMoreAvailable();

    public abstract boolean isSyncable();

    public abstract String getCollectionName();

    public abstract void cleanup();

    public abstract boolean sendLocalChanges(SyncWriter s) throws IOException;

    public abstract void sendSyncOptions(Double protocolVersion, SyncWriter s) throws IOException;

    /**
     * The mailbox's sync state that local changes depend on: "0" until the server has given the
     * mailbox its first sync key, when no changes may be sent.
     */
    public String getEmailFilter() {
        return mMailbox.syncKey == null ? "0" : mMailbox.syncKey;
    }

    public void log(String... parts) {
        if (EasDebug.enabled) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                sb.append(part);
            }
            EtpLog.debug("EAS " + getCollectionName(), sb.toString());
        }
    }
}
