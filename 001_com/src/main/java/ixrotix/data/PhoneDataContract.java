/*
 * Supplies content URIs for phone data rows and turns a phone type code into a display label.
 * getPhoneTypeLabel delegates to resolvePhoneTypeLabel, which keeps the caller's label for custom
 * or assistant types when it is non-empty and otherwise asks getPhoneTypeResourceId for a string
 * resource id by type. That lookup runs against a package context built from the context held in
 * AppContextHolder, which DivideInitializer.init stores. Each resource name is resolved under the
 * package name chosen by DivideUtils.resolvePackageName.
 */
package ixrotix.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import ixrotix.alert.AppContextHolder;
import ixrotix.divide.DivideUtils;

public final class PhoneDataContract implements ContactDataColumns {

    /**
     * The content:// style URL for all phone data records.
     */
    public static final Uri phoneDataUri = Uri.withAppendedPath(ContactDataRoot.contentUri, "phones");

    /**
     * The content:// style URL for phone lookup using a filter.
     */
    public static final Uri phoneDataFilterUri = Uri.withAppendedPath(phoneDataUri, "filter");

    /**
     * Return a {@link CharSequence} that best describes the given type,
     * keeping the given label for custom and assistant types when it is not empty.
     */
    public static final CharSequence getPhoneTypeLabel(Context context, int type,
                                                       CharSequence label, CharSequence[] customLabels) {
        // Passes the context's Resources along with type and label; which text comes back is
        // decided in resolvePhoneTypeLabel.
        return resolvePhoneTypeLabel(context.getResources(), type, label);
    }

    /**
     * Get the label resId for the given phone type.
     */
    private static final int getPhoneTypeResourceId(Context context, int type) {
        Resources resources = context.getResources();
        // The package under which each string name is looked up: the Divide App's own package when
        // this context belongs to it, otherwise the placeholder package name.
        String appPackageName = DivideUtils.resolvePackageName(context);

        int ret;

        // Each listed Phone type maps to a string resource named phoneType plus the type; any
        // other value, TYPE_CUSTOM included, falls to phoneTypeCustom. getIdentifier returns 0
        // when no string of that name exists in that package.
        switch (type) {
            case Phone.TYPE_HOME:
                ret = resources.getIdentifier("phoneTypeHome", "string", appPackageName);
                break;

            case Phone.TYPE_MOBILE:
                ret = resources.getIdentifier("phoneTypeMobile", "string", appPackageName);
                break;

            case Phone.TYPE_WORK:
                ret = resources.getIdentifier("phoneTypeWork", "string", appPackageName);
                break;

            case Phone.TYPE_FAX_WORK:
                ret = resources.getIdentifier("phoneTypeFaxWork", "string", appPackageName);
                break;

            case Phone.TYPE_FAX_HOME:
                ret = resources.getIdentifier("phoneTypeFaxHome", "string", appPackageName);
                break;

            case Phone.TYPE_PAGER:
                ret = resources.getIdentifier("phoneTypePager", "string", appPackageName);
                break;

            case Phone.TYPE_OTHER:
                ret = resources.getIdentifier("phoneTypeOther", "string", appPackageName);
                break;

            case Phone.TYPE_CALLBACK:
                ret = resources.getIdentifier("phoneTypeCallback", "string", appPackageName);
                break;

            case Phone.TYPE_CAR:
                ret = resources.getIdentifier("phoneTypeCar", "string", appPackageName);
                break;

            case Phone.TYPE_COMPANY_MAIN:
                ret = resources.getIdentifier("phoneTypeCompanyMain", "string", appPackageName);
                break;

            case Phone.TYPE_ISDN:
                ret = resources.getIdentifier("phoneTypeIsdn", "string", appPackageName);
                break;

            case Phone.TYPE_MAIN:
                ret = resources.getIdentifier("phoneTypeMain", "string", appPackageName);
                break;

            case Phone.TYPE_OTHER_FAX:
                ret = resources.getIdentifier("phoneTypeOtherFax", "string", appPackageName);
                break;

            case Phone.TYPE_RADIO:
                ret = resources.getIdentifier("phoneTypeRadio", "string", appPackageName);
                break;

            case Phone.TYPE_TELEX:
                ret = resources.getIdentifier("phoneTypeTelex", "string", appPackageName);
                break;

            case Phone.TYPE_TTY_TDD:
                ret = resources.getIdentifier("phoneTypeTtyTdd", "string", appPackageName);
                break;

            case Phone.TYPE_WORK_MOBILE:
                ret = resources.getIdentifier("phoneTypeWorkMobile", "string", appPackageName);
                break;

            case Phone.TYPE_WORK_PAGER:
                ret = resources.getIdentifier("phoneTypeWorkPager", "string", appPackageName);
                break;

            case Phone.TYPE_ASSISTANT:
                ret = resources.getIdentifier("phoneTypeAssistant", "string", appPackageName);
                break;

            case Phone.TYPE_MMS:
                ret = resources.getIdentifier("phoneTypeMms", "string", appPackageName);
                break;

            default:
                ret = resources.getIdentifier("phoneTypeCustom", "string", appPackageName);
                break;
        }
        return ret;
    }

    /**
     * Return a {@link CharSequence} that best describes the given type.
     */
    public static final CharSequence resolvePhoneTypeLabel(Resources res, int type,
                                                           CharSequence label) {
        CharSequence typeLabel;
        // Example: TYPE_ASSISTANT with label "Desk" returns "Desk"; TYPE_ASSISTANT with a null or
        // empty label falls through to the phoneTypeAssistant resource.
        if ((type == Phone.TYPE_CUSTOM || type == Phone.TYPE_ASSISTANT) &&
                !TextUtils.isEmpty(label)) {
            typeLabel = label;
        } else {
            try {
                // Resources come from a package context for the application's own package, created
                // from the context held in AppContextHolder.
                Context context = AppContextHolder.getContext().createPackageContext(AppContextHolder.getContext().getPackageName(), Context.CONTEXT_IGNORE_SECURITY);

                int resId = getPhoneTypeResourceId(context, type);

                Resources resources = context.getResources();
                // The id was found under the package name from DivideUtils.resolvePackageName, and
                // its text is read here.
                typeLabel = resources.getText(resId);

            } catch (PackageManager.NameNotFoundException e) {
                // If createPackageContext cannot find the package, the label is an empty string
                // instead of an exception.
                typeLabel = "";
            }
        }
        return typeLabel;
    }
}
