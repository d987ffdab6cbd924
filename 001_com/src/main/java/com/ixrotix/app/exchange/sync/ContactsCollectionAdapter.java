package com.ixrotix.app.exchange.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.provider.ContactData;
import ixrotix.util.EtpLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * Syncs the account's contacts folder (mailbox type 66) with the business contacts
 * (BusinessContactsProvider): the server's contacts come in as contacts of the account type
 * with their name, company, phone and e-mail rows, changes replace them and deletes remove them;
 * business contacts made in the app (no sourceid yet) go to the server as adds and take the
 * server id as sourceid.
 */
public class ContactsCollectionAdapter extends AbstractSyncAdapter {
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
    private boolean moreAvailable;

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
    public boolean hasMoreAvailable() {
        return moreAvailable;
    }

    @Override
    public void sendSyncOptions(Double protocolVersion, SyncWriter s) throws IOException {
        s.tag(19).data(21, "25");
    }

    @Override
    public boolean sendLocalChanges(SyncWriter s) throws IOException {
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = cr.query(CONTACTS, new String[] {"_id", "display_name"}, "sourceid IS NULL", null, null);
        boolean first = true;
        try {
            while (c != null && c.moveToNext()) {
                if (first) {
                    s.start(22);
                    first = false;
                }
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
        } finally {
            if (c != null) c.close();
        }
        if (!first) s.end();
        return false;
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
    public boolean parse(InputStream is) throws IOException {
        ContactParser parser = new ContactParser(is);
        try {
            parser.parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return moreAvailable;
    }

    @Override
    public void cleanup() {
    }

    private class ContactParser extends WbxmlDecoder {
        private final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContactParser(InputStream in) {
            super(in);
        }

        @Override
        public boolean parseResponse() throws IOException {
            moreAvailable = false;
            if (nextTag(0) != 5) {
                throw new WbxmlException(this);
            }
            readLevel(5);
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY, ops);
            } catch (Exception e) {
                EtpLog.warnWithThrowable("EAS Contacts", "storing the server's contacts failed", e);
            }
            return moreAvailable;
        }

        private void readLevel(int parent) throws IOException {
            while (nextTag(parent) != END) {
                switch (tag) {
                    case 28:
                    case 15:
                    case 22:
                    case 6:
                        readLevel(tag);
                        break;
                    case 11:
                        ContentValues cv = new ContentValues();
                        mMailbox.syncKey = getValue();
                        cv.put("syncKey", mMailbox.syncKey);
                        mMailbox.update(mContext, cv);
                        break;
                    case 14:
                        int status = getValueInt();
                        if (status != 1) throw new IOException("Sync status " + status);
                        break;
                    case 20:
                        getValue();
                        moreAvailable = true;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        readItem(tag, parent == 6);
                        break;
                    default:
                        skipTag();
                }
            }
        }

        private void readItem(int command, boolean response) throws IOException {
            String serverId = null;
            String clientId = null;
            StringPair name = new StringPair();
            String fileAs = null;
            String company = null;
            ArrayList<DataEntry> phones = new ArrayList<DataEntry>();
            ArrayList<DataEntry> emails = new ArrayList<DataEntry>();
            while (nextTag(command) != END) {
                if (tag == 13) {
                    serverId = getValue();
                } else if (tag == 12) {
                    clientId = getValue();
                } else if (tag == 29) {
                    while (nextTag(29) != END) {
                        switch (tag) {
                            case 95: name.first = getValue(); break;
                            case 105: name.second = getValue(); break;
                            case 94: fileAs = getValue(); break;
                            case 89: company = getValue(); break;
                            case 91: case 92: case 93: emails.add(new EmailAddressEntry(context, getValue())); break;
                            case 107: phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_MOBILE)); break;
                            case 83: phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_WORK)); break;
                            case 103: phones.add(new TypedValueEntry(context, getValue(), Phone.TYPE_HOME)); break;
                            default: skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
            if (response) {
                if (command == 7 && clientId != null && serverId != null) {
                    ops.add(new OperationBuilder(context, ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(CONTACTS, Long.parseLong(clientId))))
                            .addValue("sourceid", serverId).build());
                }
                return;
            }
            String[] bySourceId = {serverId};
            ops.add(ContentProviderOperation.newDelete(CONTACTS).withSelection("sourceid=?", bySourceId).build());
            if (command == 9) {
                return;
            }
            String displayName = fileAs;
            if (displayName == null && name.hasAnyValue()) {
                displayName = name.first == null ? name.second
                        : name.second == null ? name.first : name.first + " " + name.second;
            }
            int contact = ops.size();
            ops.add(new OperationBuilder(context, ContentProviderOperation.newInsert(CONTACTS))
                    .addValue("display_name", displayName).addValue("account_type", ACCOUNT_TYPE)
                    .addValue("sourceid", serverId).build());
            if (displayName != null) {
                addData(contact, NAME, new SingleValueEntry(context, displayName));
            }
            if (company != null) {
                addData(contact, ORGANIZATION, new SingleValueEntry(context, company));
            }
            for (DataEntry phone : phones) {
                addData(contact, PHONE, phone);
            }
            for (DataEntry email : emails) {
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
