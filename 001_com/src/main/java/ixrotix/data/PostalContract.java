/*
 * Supplies the content URI for postal data rows and turns a postal type code into a display label.
 * resolvePostalTypeLabel returns the caller's label for a custom type when it is non-empty, and
 * otherwise takes a string resource id from getPostalTypeResourceId and reads its text through a
 * package context of the application's own package.
 */
package ixrotix.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import ixrotix.alert.AppContextHolder;
import ixrotix.divide.DivideUtils;

public final class PostalContract implements ContactDataColumns {

    /**
     * The content:// style URL for all postal data records.
     */
    public static final Uri postalUri = Uri.withAppendedPath(ContactDataRoot.contentUri, "postals");

    public static final int getPostalTypeResourceId(Context context, int type) {
        Resources resources = context.getResources();
        String appPackageName = DivideUtils.resolvePackageName(context);

        int ret;

        // Home, work and other map to postalTypeHome, postalTypeWork and postalTypeOther; every
        // other value, TYPE_CUSTOM included, maps to postalTypeCustom.
        switch (type) {
            case StructuredPostal.TYPE_HOME:
                ret = resources.getIdentifier("postalTypeHome", "string", appPackageName);
                break;

            case StructuredPostal.TYPE_WORK:
                ret = resources.getIdentifier("postalTypeWork", "string", appPackageName);
                break;

            case StructuredPostal.TYPE_OTHER:
                ret = resources.getIdentifier("postalTypeOther", "string", appPackageName);
                break;

            default:
                ret = resources.getIdentifier("postalTypeCustom", "string", appPackageName);
                break;
        }
        return ret;
    }

    public static final CharSequence resolvePostalTypeLabel(Resources res, int type,
                                                            CharSequence label) {
        CharSequence typeLabel;
        try {
            // Example: TYPE_CUSTOM with label "Cabin" returns "Cabin"; TYPE_HOME ignores any label
            // and reads postalTypeHome.
            if (type == StructuredPostal.TYPE_CUSTOM && !TextUtils.isEmpty(label)) {
                typeLabel = label;
            } else {
                Context context = AppContextHolder.getContext().createPackageContext(AppContextHolder.getContext().getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                int resId = getPostalTypeResourceId(context, type);

                Resources resources = context.getResources();
                typeLabel = resources.getText(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty label.
            typeLabel = "";
        }

        return typeLabel;
    }
}
