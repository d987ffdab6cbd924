package com.ixrotix.app.messenger.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.alert.AppContextHolder;
import ixrotix.data.PhonesContract;

import java.util.HashMap;

/**
 * A business contact found by phone number, kept in a cache per number.
 */
public final class MessengerStarter {

   private static final HashMap<String, MessengerStarter> cache = new HashMap<String, MessengerStarter>();

   private final String displayName;

   private MessengerStarter(String displayName) {
      this.displayName = displayName;
   }

   public String getDisplayName() {
      return displayName;
   }

   /**
    * The contact whose phone matches number, or null. A cached contact is returned as is;
    * otherwise the contacts store is asked only when canBlock allows a query on this thread.
    */
   public static synchronized MessengerStarter find(String number, boolean canBlock) {
      if (number == null) {
         return null;
      }
      MessengerStarter contact = cache.get(number);
      Context context = AppContextHolder.getContext();
      if (contact == null && canBlock && context != null) {
         Cursor c = null;
         try {
            c = context.getContentResolver().query(
                  Uri.withAppendedPath(PhonesContract.phonesFilterUri, Uri.encode(number)),
                  new String[] { "display_name" }, null, null, null);
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
               contact = new MessengerStarter(c.getString(0));
               cache.put(number, contact);
            }
         } catch (RuntimeException e) {
            // no contacts store: the number is shown instead
         } finally {
            if (c != null) {
               c.close();
            }
         }
      }
      return contact;
   }
}
