package ixrotix.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens a contact of the workspace's contacts app. */
public final class ContactUtils {
    private ContactUtils() {
    }

    /** Shows the contact; mode and excluded types are the platform quick-contact ones. */
    public static void showQuickContact(Context context, View target, Uri contactUri, int mode, String[] excludeMimes) {
        Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
