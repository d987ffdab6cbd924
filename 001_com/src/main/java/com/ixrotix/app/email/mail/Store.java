package com.ixrotix.app.email.mail;

import android.content.Context;
import android.database.Cursor;

import com.ixrotix.app.email.provider.AttachmentProvider;
import com.ixrotix.app.email.provider.EmailContent;

import java.io.File;
import java.util.HashMap;

/**
 * The mail store of an account, named by its store URI (scheme://user:password@host:port). The
 * server keeps the mail; what the device keeps beside the provider rows are the downloaded
 * attachment files, which delete() removes.
 */
public class Store {
    private static final HashMap<String, Store> instances = new HashMap<String, Store>();
    private final String uri;
    private final Context context;

    Store(String uri, Context context) {
        this.uri = uri;
        this.context = context.getApplicationContext();
    }

    public static synchronized Store getInstance(String uri, Context context, Object listener) {
        Store store = instances.get(uri);
        if (store == null) {
            store = new Store(uri, context);
            instances.put(uri, store);
        }
        return store;
    }

    public static synchronized void removeInstance(String uri) {
        instances.remove(uri);
    }

    /** Deletes the attachment files of the accounts whose receive host is this store. */
    public void delete() {
        Cursor c = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                EmailContent.Account account = (EmailContent.Account) EmailContent.getContent(c, EmailContent.Account.class);
                if (uri != null && uri.equals(account.getStoreUri(context))) {
                    File dir = AttachmentProvider.getAttachmentDirectory(context, account.id);
                    File[] files = dir.listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        files[i].delete();
                    }
                    dir.delete();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
