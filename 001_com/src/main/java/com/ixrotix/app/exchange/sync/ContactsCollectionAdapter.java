package com.ixrotix.app.exchange.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.provider.ContactData;
import ixrotix.util.EtpLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Syncs the account's contacts folder (mailbox type 66) with the business contacts
 * (BusinessContactsProvider): the server's contacts come in as contacts of the account type
 * with their name, company, phone and e-mail rows, changes replace them and deletes remove them;
 * business contacts made in the app (no sourceid yet) go to the server as adds and take the
 * server id as sourceid.
 */
public class ContactsCollectionAdapter extends AbstractCollectionAdapter {
    static final String AUTHORITY = "etp.com.android.contacts";
    private static final Uri CONTACTS = Uri.parse("content://" + AUTHORITY + "/raw_contacts");
    private static final String NAME = "vnd.ixrotix.cursor.item/name";
    private static final String ORGANIZATION = "vnd.ixrotix.cursor.item/organization";
    private static final String PHONE = "vnd.ixrotix.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.ixrotix.cursor.item/email_v2";
    /** Phone types and the contact tags that hold them: mobile, work, home. */
    private static final int[][] PHONE_TAGS = {{Phone.TYPE_MOBILE, 107}, {Phone.TYPE_WORK, 83}, {Phone.TYPE_HOME, 103}};
    private static final int[] EMAIL_TAGS = {91, 92, 93};

    private final SyncContext context = new SyncContext();

    public ContactsCollectionAdapter(Mailbox mailbox, ExchangeUtils service) {
        super(mailbox, service);
    }

    @Override
    public String getCollectionName() {
        return "Contacts";
    }

    @Override
    public boolean isSyncable() {
        return ContentResolver.getIsSyncable(mAmAccount, AUTHORITY) > 0;
    }

    @Override
    Cursor queryLocalChanges() {
        return mContext.getContentResolver().query(CONTACTS, new String[] {"_id", "display_name"},
                "sourceid IS NULL", null, null);
    }

    @Override
    void writeChange(SyncWriter s, Cursor c) throws IOException {
        String name = c.getString(1) == null ? "" : c.getString(1).trim();
        int space = name.lastIndexOf(' ');
        s.start(7).data(12, Long.toString(c.getLong(0))).start(29).data(94, name);
        if (space > 0) {
            s.data(95, name.substring(0, space)).data(105, name.substring(space + 1));
        } else {
            s.data(95, name);
        }
        writeData(s, c.getLong(0));
        s.end().end();
    }

    /** The contact's company, phones and e-mails as contact tags. */
    private void writeData(SyncWriter s, long contactId) throws IOException {
        Cursor d = mContext.getContentResolver().query(ContactData.CONTENT_URI,
                new String[] {"mimetype", "data1", "data2"}, "contact_id=?", new String[] {Long.toString(contactId)}, "_id");
        int emails = 0;
        try {
            while (d != null && d.moveToNext()) {
                String mime = d.getString(0);
                if (ORGANIZATION.equals(mime)) {
                    s.data(89, d.getString(1));
                } else if (EMAIL.equals(mime) && emails < EMAIL_TAGS.length) {
                    s.data(EMAIL_TAGS[emails++], d.getString(1));
                } else if (PHONE.equals(mime)) {
                    for (int[] phone : PHONE_TAGS) {
                        if (phone[0] == d.getInt(2)) s.data(phone[1], d.getString(1));
                    }
                }
            }
        } finally {
            if (d != null) d.close();
        }
    }

    @Override
    ItemParser<?> newParser(InputStream is) {
        return new ContactParser(is);
    }

    /** What one contact of the server's answer carries. */
    private static class Contact {
        final StringPair name = new StringPair();
        String fileAs;
        String company;
        final ArrayList<DataEntry> phones = new ArrayList<DataEntry>();
        final ArrayList<DataEntry> emails = new ArrayList<DataEntry>();
    }

    private class ContactParser extends ItemParser<Contact> {
        private final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContactParser(InputStream in) {
            super(in);
        }

        @Override
        void done() throws IOException {
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY, ops);
            } catch (Exception e) {
                EtpLog.warnWithThrowable("EAS Contacts", "storing the server's contacts failed", e);
                throw new IOException("storing the server's contacts failed", e);
            }
        }

        @Override
        Contact newItem() {
            return new Contact();
        }

        @Override
        void readData(Contact item) throws IOException {
            switch (tag) {
                case 95: item.name.first = getValue(); break;
                case 105: item.name.second = getValue(); break;
                case 94: item.fileAs = getValue(); break;
                case 89: item.company = getValue(); break;
                case 91: case 92: case 93: item.emails.add(new EmailAddressEntry(context, getValue())); break;
                case 107: item.phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_MOBILE)); break;
                case 83: item.phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_WORK)); break;
                case 103: item.phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_HOME)); break;
                default: skipTag();
            }
        }

        @Override
        void added(long clientId, String serverId) {
            ops.add(new OperationBuilder(context, ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(CONTACTS, clientId)))
                    .addValue("sourceid", serverId).build());
        }

        @Override
        void delete(String serverId) {
            String[] bySourceId = {serverId};
            ops.add(ContentProviderOperation.newDelete(CONTACTS).withSelection("sourceid=?", bySourceId).build());
        }

        /** A changed contact replaces the one with its server id. */
        @Override
        void change(String serverId, Contact item) {
            add(serverId, item);
        }

        @Override
        void add(String serverId, Contact item) {
            delete(serverId);
            String displayName = item.fileAs;
            if (displayName == null && item.name.hasAnyValue()) {
                displayName = item.name.first == null ? item.name.second
                        : item.name.second == null ? item.name.first : item.name.first + " " + item.name.second;
            }
            int contact = ops.size();
            ops.add(new OperationBuilder(context, ContentProviderOperation.newInsert(CONTACTS))
                    .addValue("display_name", displayName).addValue("account_type", ACCOUNT_TYPE)
                    .addValue("sourceid", serverId).build());
            if (displayName != null) {
                addData(contact, NAME, new SingleValueEntry(context, displayName));
            }
            if (item.company != null) {
                addData(contact, ORGANIZATION, new SingleValueEntry(context, item.company));
            }
            for (DataEntry phone : item.phones) {
                addData(contact, PHONE, phone);
            }
            for (DataEntry email : item.emails) {
                addData(contact, EMAIL, email);
            }
        }

        private void addData(int contact, String mimeType, DataEntry entry) {
            OperationBuilder op = new OperationBuilder(context, ContentProviderOperation.newInsert(ContactData.CONTENT_URI))
                    .addBackReference("contact_id", contact).addValue("mimetype", mimeType);
            entry.writeValues(op);
            ops.add(op.build());
        }
    }
}
