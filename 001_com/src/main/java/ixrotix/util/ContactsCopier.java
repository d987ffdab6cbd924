/*
 * Copies one contact and its data rows between the platform contacts provider and the
 * etp.com.android.contacts provider, in either direction. copyContact picks the target account and
 * the source and target URIs. copyContactRows then reads the source contact and builds a single
 * batch: a raw contact insert, a group-membership row, then one row for each data row that
 * copyDataRow accepts, all tied to the raw contact by back reference. It applies the batch and can
 * delete the source. copyDataRow sends each data row to a per-type copier by MIME-type suffix. The
 * result is the new raw contact's id, an empty string when no target account exists, or null when
 * the source is missing or the batch fails.
 */
package ixrotix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsCopier {
    /**
     * Shared handler that enables the View carried in a message's obj.
     */
    private static Handler handler = new EnableViewHandler();
    /**
     * When toEtp is true, the target is an account matching both name and account type, and rows
     * go from the platform provider into the etp provider. Otherwise the target is an exchange
     * account and the direction is reversed. In both directions the batch is applied to the etp
     * authority.
     */
    public static String copyContact(Context context, boolean toEtp, String source_id,
                                     String name, String account, boolean deleteSource) {
        String etpId ;
        if (toEtp) {
            Account targetex = null;
            Account[] accss = AccountManager.get(context).getAccounts();
            // With a null name no account is chosen, so targetex stays null and the method returns
            // an empty string.
            if (name == null) {
                for (Account acc : accss ) {
                }
            } else {
                for (Account acc : accss ) {
                    // Every account is checked, so if several match both name and type, the last
                    // one is used.
                    if (acc.name.equals(name) && acc.type.equals(account)) {
                        targetex = acc;
                    }
                }
            }
            if (targetex == null) {
                EtpLog.verbose("ERROR", "ERROR");
                etpId = "";
            } else {
                // The last three strings make copyContactRows replace each "ixrotix" in a data
                // row's MIME type with "android"; the target group lookup uses the platform Groups
                // URI.
                etpId = copyContactRows(context, toEtp, source_id,
                                        Uri.parse("content://etp.com.android.contacts/contacts"),
                                        Uri.parse("content://etp.com.android.contacts/raw_contacts"),
                                        Uri.parse("content://etp.com.android.contacts/data"),
                                        ContactsContract.Contacts.CONTENT_URI,
                                        ContactsContract.RawContacts.CONTENT_URI,
                                        ContactsContract.Data.CONTENT_URI,
                                        ContactsContract.Groups.CONTENT_URI,
                                        "etp.com.android.contacts", targetex, "ixrotix", "android", deleteSource);
            }
        } else {
            AccountManager accountManager = AccountManager.get(context);
            // The reverse direction always writes into an account of the com.ixrotix.app.exchange
            // type.
            Account[] accounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");
            if (accounts.length == 0) {
                EtpLog.verbose("ERROR", "ERROR");
                return "";
            }
            // When several exchange accounts exist, only the first returned one receives the copy.
            Account target = accounts[0];
            // Source is the etp provider here. Each "android" in a MIME type becomes "ixrotix", so
            // vnd.android.cursor.item/phone_v2 becomes vnd.ixrotix.cursor.item/phone_v2.
            etpId = copyContactRows(context, toEtp, source_id,
                                    ContactsContract.Contacts.CONTENT_URI,
                                    ContactsContract.RawContacts.CONTENT_URI,
                                    ContactsContract.Data.CONTENT_URI,
                                    Uri.parse("content://etp.com.android.contacts/contacts"),
                                    Uri.parse("content://etp.com.android.contacts/raw_contacts"),
                                    Uri.parse("content://etp.com.android.contacts/data"),
                                    Uri.parse("content://etp.com.android.contacts/groups"),
                                    "etp.com.android.contacts", target, "android", "ixrotix", deleteSource);
        }
        return etpId;
    }

    /**
     * Operation 0 inserts a raw contact under targetAccount. Every later insert reads
     * raw_contact_id from operation 0's result by back reference, so the raw contact must stay
     * first in operationList. Operation 1 is the group membership and the data rows follow. The
     * return value is the new raw contact's id, taken from the URI of the first result.
     */
    private static String copyContactRows(Context context, boolean toEtp,
                                          String source_id,
                                          Uri source_contactsProvider, Uri source_rawContactsProvider,
                                          Uri source_dataProvider,
                                          Uri target_contactsProvider, Uri target_rawContactsProvider,
                                          Uri target_dataProvider,
                                          Uri target_groupsProvider,
                                          String contactProvider,
                                          Account targetAccount,
                                          String source, String target,
                                          boolean deleteSource) {
        ContentResolver contentResolver = context.getContentResolver();
        // The same single-element argument array serves the contact lookup, the data query and
        // both deletes.
        String[] idArgs = new String[]{String.valueOf(source_id)};
        Cursor c = contentResolver.query(source_contactsProvider, null, "_id = ?", idArgs, null);
        // A missing source contact returns null before any query of the target or any write.
        if (c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        ContentValues cv = new ContentValues();
        // The first matching contact row is copied into a ContentValues so the cursor can be
        // closed at once.
        DatabaseUtils.cursorRowToContentValues(c, cv);
        c.close();
        String name = cv.getAsString("display_name");
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(target_rawContactsProvider);

        // new raw contact in the target account
        builder.withValue("account_name", targetAccount.name);
        builder.withValue("account_type", targetAccount.type);
        operationList.add(builder.build());
        // Data rows are selected by contact_id, so every row the source data URI returns for that
        // contact is copied into the one new raw contact.
        Cursor data = contentResolver.query(source_dataProvider, null, "contact_id = ?", idArgs, null);

        // membership in the target account's "My Contacts" group
        Cursor group = contentResolver.query(target_groupsProvider, new String[]{"sourceid"},
                       "account_name =? AND account_type =? AND title =?",
                       new String[]{targetAccount.name, targetAccount.type, "System Group: My Contacts"}, null);
        // groupId stays 0 when the target account has no group titled "System Group: My Contacts";
        // otherwise it is the first match's sourceid column read as an int.
        long groupId = 0L;
        if (group.moveToNext()) {
            groupId = group.getInt(0);
        }
        group.close();
        final ContentProviderOperation.Builder builder3 = ContentProviderOperation.newInsert(target_dataProvider);
        builder3.withValueBackReference("raw_contact_id", 0);
        // The membership MIME type is chosen by direction, not by the string replacement applied
        // to data rows.
        if (toEtp) {
            builder3.withValue("mimetype", "vnd.android.cursor.item/group_membership");
        } else {
            builder3.withValue("mimetype", "vnd.ixrotix.cursor.item/group_membership");
        }

        builder3.withValue("group_sourceid", groupId);
        operationList.add(builder3.build());

        // Each data row gets its own insert builder that points at the same new raw contact.
        while (data.moveToNext()) {

            final ContentProviderOperation.Builder builder2 = ContentProviderOperation.newInsert(target_dataProvider);
            builder2.withValueBackReference("raw_contact_id", 0);

            String type = data.getString(data.getColumnIndex("mimetype"));
            // For example, with source "android" and target "ixrotix",
            // vnd.android.cursor.item/email_v2 becomes vnd.ixrotix.cursor.item/email_v2 before
            // routing.
            type = type.replace(source, target);
            builder2.withValue("mimetype", type);
            // Rows for which copyDataRow returns false (events, group memberships, unknown types)
            // are filled but left out of the batch.
            if (copyDataRow(builder2, data, type, groupId)) {
                operationList.add(builder2.build());
            } else {
                EtpLog.verbose("Contact Organizer", "copy fail");
            }
        }
        data.close();
        String id = null;
        try {
            // The whole list is applied in one applyBatch call on the etp authority. Any exception
            // from it or from the deletes is printed and leaves id null.
            final ContentProviderResult[] results = contentResolver.applyBatch(contactProvider, operationList);
            final Uri newContactUri = results[0].uri;
            // The source is deleted only after the raw contact insert produced a URI: raw contacts
            // first, then the contact row.
            if (newContactUri != null) {
                ContentValues values = new ContentValues();
                if (deleteSource) {
                    contentResolver.delete(source_rawContactsProvider, "contact_id = ?", idArgs);
                    contentResolver.delete(source_contactsProvider, "_id = ?", idArgs);
                }
                id = newContactUri.getPathSegments().get(1);
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
        return id;
    }

    /**
     * Routes by suffix, so the android and ixrotix forms of a MIME type reach the same copier. A
     * true result means the filled builder goes into the batch. Source group memberships return
     * false, so the only membership written is the one added before the loop.
     */
    private static boolean copyDataRow(ContentProviderOperation.Builder builder,
                                Cursor sourceData, String mimeType, long groupId) {
        // "/nickname" does not end with "/name", so nicknames and structured names reach their own
        // branches whatever the test order.
        if (mimeType.endsWith("/email_v2")) {
            copyEmailFields(builder, sourceData);
        } else if (mimeType.endsWith("/contact_event")) {
            copyContactEvent(builder, sourceData);
            return false;
        } else if (mimeType.endsWith("/group_membership")) {
            copyGroupMembership(builder, sourceData, groupId);
            return false;
        } else if (mimeType.endsWith("/im")) {
            copyIm(builder, sourceData);
        } else if (mimeType.endsWith("/nickname")) {
            copyNickname(builder, sourceData);
        } else if (mimeType.endsWith("/note")) {
            copyNote(builder, sourceData);
        } else if (mimeType.endsWith("/organization")) {
            copyOrganization(builder, sourceData);
        } else if (mimeType.endsWith("/phone_v2")) {
            copyPhone(builder, sourceData);
        } else if (mimeType.endsWith("/photo")) {
            copyPhoto(builder, sourceData);
        } else if (mimeType.endsWith("/relation")) {
            copyRelation(builder, sourceData);
        } else if (mimeType.endsWith("/name")) {
            copyName(builder, sourceData);
        } else if (mimeType.endsWith("/postal-address_v2")) {
            copyPostalAddress(builder, sourceData);
        } else if (mimeType.endsWith("/website")) {
            copyWebsite(builder, sourceData);
        } else {
            EtpLog.verbose("ETP", "unknowntype " + mimeType);
            copyUnknownType(builder, sourceData);
            return false;
        }
        return true;
    }


    /**
     * Copies address, type and label (data1 to data3), reading data2 as an int.
     */
    private static void copyEmailFields(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }

    /**
     * Same three columns as email, though routing leaves this builder out of the batch.
     */
    private static void copyContactEvent(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }

    /**
     * Ignores the source row and uses the target group id found by copyContactRows.
     */
    private static void copyGroupMembership(ContentProviderOperation.Builder builder, Cursor sourceData, long groupId) {
        builder.withValue("group_sourceid", groupId);
    }

    /**
     * Copies data1 to data3 plus the protocol columns data5 and data6; data4 is not copied.
     */
    private static void copyIm(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
        builder.withValue("data5", sourceData.getString(sourceData.getColumnIndex("data5")));
        builder.withValue("data6", sourceData.getString(sourceData.getColumnIndex("data6")));
    }

    /**
     * Copies data1 to data3, reading data2 as an int.
     */
    private static void copyNickname(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }

    /**
     * Notes carry only their text in data1.
     */
    private static void copyNote(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
    }

    /**
     * Copies data1 to data10, reading only data2 as an int.
     */
    private static void copyOrganization(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
        builder.withValue("data4", sourceData.getString(sourceData.getColumnIndex("data4")));
        builder.withValue("data5", sourceData.getString(sourceData.getColumnIndex("data5")));
        builder.withValue("data6", sourceData.getString(sourceData.getColumnIndex("data6")));
        builder.withValue("data7", sourceData.getString(sourceData.getColumnIndex("data7")));
        builder.withValue("data8", sourceData.getString(sourceData.getColumnIndex("data8")));
        builder.withValue("data9", sourceData.getString(sourceData.getColumnIndex("data9")));
        builder.withValue("data10", sourceData.getString(sourceData.getColumnIndex("data10")));
    }

    /**
     * Copies number, type and label (data1 to data3), reading data2 as an int.
     */
    private static void copyPhone(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }

    /**
     * Only the image blob in data15 is copied.
     */
    private static void copyPhoto(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data15", sourceData.getBlob(sourceData.getColumnIndex("data15")));
    }

    private static void copyRelation(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }

    /**
     * Copies data1 to data9 all as strings, since for names data2 holds text, not a type code.
     */
    private static void copyName(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getString(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
        builder.withValue("data4", sourceData.getString(sourceData.getColumnIndex("data4")));
        builder.withValue("data5", sourceData.getString(sourceData.getColumnIndex("data5")));
        builder.withValue("data6", sourceData.getString(sourceData.getColumnIndex("data6")));
        builder.withValue("data7", sourceData.getString(sourceData.getColumnIndex("data7")));
        builder.withValue("data8", sourceData.getString(sourceData.getColumnIndex("data8")));
        builder.withValue("data9", sourceData.getString(sourceData.getColumnIndex("data9")));
    }

    /**
     * Copies data1 to data10, reading data2 as an int.
     */
    private static void copyPostalAddress(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
        builder.withValue("data4", sourceData.getString(sourceData.getColumnIndex("data4")));
        builder.withValue("data5", sourceData.getString(sourceData.getColumnIndex("data5")));
        builder.withValue("data6", sourceData.getString(sourceData.getColumnIndex("data6")));
        builder.withValue("data7", sourceData.getString(sourceData.getColumnIndex("data7")));
        builder.withValue("data8", sourceData.getString(sourceData.getColumnIndex("data8")));
        builder.withValue("data9", sourceData.getString(sourceData.getColumnIndex("data9")));
        builder.withValue("data10", sourceData.getString(sourceData.getColumnIndex("data10")));
    }

    /**
     * Copies URL, type and label (data1 to data3), reading data2 as an int.
     */
    private static void copyWebsite(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getString(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getInt(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getString(sourceData.getColumnIndex("data3")));
    }
    /**
     * Fills every generic column from data1 to data15 as a blob, although copyDataRow leaves this
     * builder out of the batch.
     */
    private static void copyUnknownType(ContentProviderOperation.Builder builder, Cursor sourceData) {
        builder.withValue("data1", sourceData.getBlob(sourceData.getColumnIndex("data1")));
        builder.withValue("data2", sourceData.getBlob(sourceData.getColumnIndex("data2")));
        builder.withValue("data3", sourceData.getBlob(sourceData.getColumnIndex("data3")));
        builder.withValue("data4", sourceData.getBlob(sourceData.getColumnIndex("data4")));
        builder.withValue("data5", sourceData.getBlob(sourceData.getColumnIndex("data5")));
        builder.withValue("data6", sourceData.getBlob(sourceData.getColumnIndex("data6")));
        builder.withValue("data7", sourceData.getBlob(sourceData.getColumnIndex("data7")));
        builder.withValue("data8", sourceData.getBlob(sourceData.getColumnIndex("data8")));
        builder.withValue("data9", sourceData.getBlob(sourceData.getColumnIndex("data9")));
        builder.withValue("data10", sourceData.getBlob(sourceData.getColumnIndex("data10")));
        builder.withValue("data11", sourceData.getBlob(sourceData.getColumnIndex("data11")));
        builder.withValue("data12", sourceData.getBlob(sourceData.getColumnIndex("data12")));
        builder.withValue("data13", sourceData.getBlob(sourceData.getColumnIndex("data13")));
        builder.withValue("data14", sourceData.getBlob(sourceData.getColumnIndex("data14")));
        builder.withValue("data15", sourceData.getBlob(sourceData.getColumnIndex("data15")));
    }
}
