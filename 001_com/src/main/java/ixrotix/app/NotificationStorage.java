/*
 * Process-wide store of Notification objects keyed by tag and id. getInstance creates the single
 * instance on first use. Put, get and remove each build a fresh NotificationKey, which still finds
 * the stored entry because key equality is by the encoded tag and id. refresh has an empty body,
 * so the calls to it change nothing.
 */
package ixrotix.app;

import android.app.Notification;
import android.util.Log;

import java.util.HashMap;

public class NotificationStorage {
    private static NotificationStorage __instance = null;
    
    private HashMap notifications = null;
    
    
    private NotificationStorage() {
        notifications = new HashMap();
    }
    
    public static NotificationStorage getInstance() {
        if(__instance == null)
            __instance = new NotificationStorage();
        
        return __instance;
    }

    @SuppressWarnings("unchecked")
    public boolean putNotification2(final String tag, final int id, final Notification __notification) {
        Log.i("NotificationStorage", "putNotification() tag:" +
            tag + "; id: " + id);
        
        Object placedObject =
            notifications.put(new NotificationKey(this,tag, id), __notification);
        
        Log.i("NotificationStorage", "after put:");
        refresh();
        // True when the tag and id had no value before, false when an existing notification was
        // replaced.
        return placedObject == null;
    }

    @SuppressWarnings({ "unused", "unchecked" })
    public boolean removeNotification2(final String tag, final int id) {
        Log.i("NotificationStorage", "removeNotification() tag:" +
            tag + "; id: " + id);
        boolean result = false;

        Log.i("NotificationStorage", "before remove:");
        refresh();

        // Presence is tested with a lookup, so a tag and id mapped to null count as missing and
        // the method returns false.
        if(getNotification2(tag, id) != null) {
            Notification removedNotificationObject =
                (Notification) notifications.remove(new NotificationKey(this,tag, id));
            Log.i("NotificationStorage", "notification identifier exist, removed?: " +
                removedNotificationObject);
            result = true;
        } else {
            Log.i("NotificationStorage", "notification identifier not found");
        }  

        return result;
    }

    public Notification getNotification2(final String tag, final int id) {
        Log.i("NotificationStorage", "getNotification() tag:" + 
                tag + "; id: " + id);
        
        refresh();
        return (Notification) notifications.get(new NotificationKey(this,tag, id));
    }
    
    public NotificationKey[] getKeys() {
        // Returns a snapshot array sized to the current count; later changes to the map do not
        // show in it.
        return (NotificationKey[]) notifications.keySet().toArray(new NotificationKey[size2()]);
    }
    
    public boolean hasNotifications() {
        return (size2() > 0);
    }
    
    public int size2() {
        return notifications.keySet().size();
    }

    private void refresh() {
    }
}
