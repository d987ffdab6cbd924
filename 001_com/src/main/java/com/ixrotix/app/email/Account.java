package com.ixrotix.app.email;

/**
 * An account of the older mail app (see AccountPreferences), read for the upgrade to the
 * provider's accounts.
 */
public class Account {
    final String uuid;
    final String description;
    final String email;
    final String storeUri;
    final String senderUri;

    Account(AccountPreferences preferences, String uuid) {
        this.uuid = uuid;
        description = preferences.prefs.getString(uuid + ".description", null);
        email = preferences.prefs.getString(uuid + ".email", null);
        storeUri = preferences.prefs.getString(uuid + ".storeUri", null);
        senderUri = preferences.prefs.getString(uuid + ".senderUri", null);
    }

    public String getUuid() {
        return uuid;
    }

    public String getDescription() {
        return description != null ? description : email;
    }

    public String getEmail() {
        return email;
    }

    public String getStoreUri() {
        return storeUri;
    }

    public String getSenderUri() {
        return senderUri;
    }

    /** Removes the account and its values from the list. */
    public void delete(AccountPreferences preferences) {
        StringBuilder left = new StringBuilder();
        for (String id : preferences.prefs.getString(AccountPreferences.KEY_UUIDS, "").split(",")) {
            if (id.length() > 0 && !id.equals(uuid)) {
                left.append(left.length() > 0 ? "," : "").append(id);
            }
        }
        preferences.prefs.edit().putString(AccountPreferences.KEY_UUIDS, left.toString())
                .remove(uuid + ".description").remove(uuid + ".email")
                .remove(uuid + ".storeUri").remove(uuid + ".senderUri").commit();
    }
}
