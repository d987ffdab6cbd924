/*
 * Adapts AppWidgetProviderInfo ordering to the untyped Comparator used by Collections.sort in
 * AppWidgetInfoManager.filterProviders.
 */
package ixrotix.appwidget;

import android.appwidget.AppWidgetProviderInfo;

import ixrotix.ServiceNames;

import java.util.Comparator;

public class ProviderComparator implements Comparator {

    final AppWidgetInfoManager owner;

    public ProviderComparator(AppWidgetInfoManager manager) {
        owner = manager;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments are cast, so an element that is not an AppWidgetProviderInfo throws
        // ClassCastException.
        AppWidgetProviderInfo info1 = (AppWidgetProviderInfo) obj1;
        AppWidgetProviderInfo info2 = (AppWidgetProviderInfo) obj2;
        return compareProviders(info1, info2);
    }

    // Providers from the primary package come first, the rest are ordered by label.
    public int compareProviders(AppWidgetProviderInfo info1, AppWidgetProviderInfo info2) {
        // A null provider counts as outside the primary package.
        boolean isEtpWidget1 = info1.provider != null && info1.provider.getPackageName().equals(ServiceNames.primaryName);
        boolean isEtpWidget2 = info2.provider != null && info2.provider.getPackageName().equals(ServiceNames.primaryName);
        int result;
        if (isEtpWidget1 && !isEtpWidget2) {
            result = -1;
        } else if (!isEtpWidget1 && isEtpWidget2) {
            result = 1;
        } else {
            // Within the same group, String.compareTo compares case-sensitively by UTF-16 code
            // units, so "Zoo" sorts before "alarm".
            result = info1.label.compareTo(info2.label);
        }

        return result;
    }
}
