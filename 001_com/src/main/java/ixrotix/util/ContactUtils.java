/*
 * Looks up a phone number in one of two providers: a custom contacts provider at contactsUri, or
 * the system PhoneLookup. Each query reads only the first row and closes its cursor in a finally
 * block. A null cursor counts as no match. Name lookups return the number itself when nothing is
 * found.
 */
package ixrotix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

public class ContactUtils {

    /**
     * phoneLookupUri is the custom provider's lookup base. Each query appends the encoded number
     * to it.
     */
    public static final Uri contactsUri = Uri.parse("content://etp.com.android.contacts");
    public static final Uri phoneLookupUri = Uri.withAppendedPath(contactsUri, "phone_lookup");

    /**
     * Check whether a number is contained in contact data.
     */
    public static boolean hasContactInProvider(final Context context, final String number) {
        // Uri.encode keeps characters such as "+" and spaces from breaking the path, so "+1 555"
        // is appended as "%2B1%20555".
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(phoneLookupUri, Uri.encode(number)),
                new String[] {PhoneLookup._ID},
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return true;
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Lookup display name of contact using custom contacts provider.
     */
    public static String lookupCustomDisplayName(final Context context, final String number) {
        // Starts as the number, so a caller always gets something to show when no row matches. A
        // matching row with a null name yields null.
        String	displayName = number;

        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(phoneLookupUri, Uri.encode(number)),
                new String[] {PhoneLookup.DISPLAY_NAME},
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return (displayName);
    }

    public static String lookupDisplayName(final Context context, final String number) {
        String	displayName = number;

        ContentResolver contentResolver = context.getContentResolver();
        // A null or empty number skips the query and is returned unchanged.
        if (!TextUtils.isEmpty(number)) {
            Cursor cursor = contentResolver.query(
				    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				    new String[] {PhoneLookup.DISPLAY_NAME},
				    null,
				    null,
				    null);

            if (cursor != null) {
                try {
				    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(0);
				    }
                } finally {
                    cursor.close();
                }
			}
        }
        return (displayName);
    }

    public static Uri getCustomRingtone(final Context context, final String number) {
        Uri ringToneUri = null;
        EtpLog.info("EtpContactUtils", "getBusinessCustomRingtone: " + number);

        // id for default ringtone is null
        String ringToneId = null;

        // Column 1 of this projection is CUSTOM_RINGTONE; the _ID in column 0 is not read.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(phoneLookupUri, Uri.encode(number)),
                new String[]{PhoneLookup._ID, PhoneLookup.CUSTOM_RINGTONE},
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ringToneId = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }

        // A null id, which means no row or the default ringtone, makes the method return null.
        if (ringToneId != null) {
            ringToneUri = Uri.parse(ringToneId);
        }
        return ringToneUri;
    }

    /**
     * Checks the system contacts, where hasContactInProvider checks the custom provider. A null or
     * empty number gives false.
     */
    public static boolean hasPhoneContact(Context context, String phoneNumber) {

        ContentResolver contentResolver = context.getContentResolver();

        if (!TextUtils.isEmpty(phoneNumber)) {
            Cursor cursor = contentResolver.query(
                    Uri.withAppendedPath(
                            PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)),
                    new String[] { PhoneLookup._ID },
                    null,
                    null,
                    null);

            if (cursor != null) {
                try{
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                } finally{
                    cursor.close();
                }
            }
        }
        return (false);
    }
    
    /**
     * Lookup display name of contact based on mode parameter.
     */
    public static String lookupDisplayNameByMode(Context context, String number, int mode) {
    	
    	String	displayName;
    	
    	// Only mode 1 uses the custom provider; any other value, such as 0 or 2, falls through to
    	// the system lookup.
    	switch(mode) {
    	
    	case 1: // custom provider lookup
            displayName = lookupCustomDisplayName(context, number);
            break;

        default: // system contacts lookup
        	displayName = lookupDisplayName(context, number);
        	break;
    	}
    	return displayName;
    }
    
    /**
     * Lookup contact info based on phone number
     */
    public static ContactInfo loadContactInfo(final Context context, final String number) {
    	    	
    	ContactInfo	contactInfo = new ContactInfo(number);
    	
    	// These defaults stay when no row matches: empty label and name, and type 1000.
    	String displayName = "";
        int type = 1000;
        String label = "";

        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(phoneLookupUri, Uri.encode(number)),
                new String[] { PhoneLookup._ID, PhoneLookup.LABEL, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE },
                null,
                null,
                null);
        if (cursor != null){
            try{
                if (cursor.moveToFirst()) {
                    // Indexes follow the projection: 1 is LABEL, 2 is DISPLAY_NAME and 3 is TYPE.
                    label = cursor.getString(1);
                    displayName = cursor.getString(2);
                    type = cursor.getInt(3);
                }
            } finally{
                cursor.close();
            }
        }

        // The type code is turned into a label resource and read from the context's resources.
        // This also happens when no row matched and type is still 1000.
        int 	res = Phone.getTypeLabelResource(type);
        String typeLabel = context.getResources().getString(res);
        
        contactInfo.setLabel(label);
        contactInfo.setDisplayName(displayName);
        contactInfo.setType(type);
        contactInfo.setTypeLabel(typeLabel);

        return contactInfo;
    }
}
