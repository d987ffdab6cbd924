package com.ixrotix.app.email;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Names and icons of the mailbox types that the app names itself (inbox, drafts, outbox, sent,
 * trash, junk) instead of showing the server's folder name.
 */
public final class MailboxTypeNames {
    private static MailboxTypeNames instance;
    private final Context context;

    private MailboxTypeNames(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MailboxTypeNames getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MailboxTypeNames(context);
        }
        return instance;
    }

    public static MailboxTypeNames a(Context context) {
        return getInstance(context);
    }

    private static int nameId(int type) {
        switch (type) {
            case 0: return R.string.mailbox_name_inbox;
            case 3: return R.string.mailbox_name_drafts;
            case 4: return R.string.mailbox_name_outbox;
            case 5: return R.string.mailbox_name_sent;
            case 6: return R.string.mailbox_name_trash;
            case 7: return R.string.mailbox_name_junk;
            default: return 0;
        }
    }

    /** The app's name for the type, or null for a type that keeps its folder name. */
    public String getName(int type) {
        int id = nameId(type);
        return id == 0 ? null : context.getString(id);
    }

    public String a(int type) {
        return getName(type);
    }

    public String getTypeName(int type) {
        return getName(type);
    }

    public String getDisplayName(int type) {
        return getName(type);
    }

    public Drawable getIcon(int type) {
        int id;
        switch (type) {
            case 0: id = R.drawable.mailbox_inbox; break;
            case 3: id = R.drawable.mailbox_drafts; break;
            case 4: id = R.drawable.mailbox_outbox; break;
            case 5: id = R.drawable.mailbox_sent; break;
            case 6: id = R.drawable.mailbox_trash; break;
            default: id = R.drawable.mailbox_folder; break;
        }
        return context.getResources().getDrawable(id);
    }
}
