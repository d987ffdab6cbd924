/*
 * Inflates the tab indicator layout, looked up by name in this package's resources, without
 * attaching it to the container. It then sets the tab_title text and the tab_icon image. Any
 * exception is printed and null is returned, and addTab passes that null on to setIndicator.
 */
package ixrotix.app.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TabIndicatorFactory {
  public static View createTabIndicator(ViewGroup containerView, CharSequence title, Drawable icon) {
    View view = null;

    try {
        String packageName = containerView.getContext().getPackageName();
        Context context = containerView.getContext();
        Context c = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        Resources resources = c.getResources();
        int tab_indicator = resources.getIdentifier("contacts_dialtacts_tab_indicator", "layout", packageName);
        view = LayoutInflater.from(c).inflate(tab_indicator, containerView, false);

        // A layout with no background throws here, so the method returns null.
        view.getBackground().setDither(true);

        int id_tab_title = resources.getIdentifier("tab_title", "id", packageName);
        TextView titleText = (TextView)view.findViewById(id_tab_title);
        titleText.setText(title);

        int id_tab_icon = resources.getIdentifier("tab_icon", "id", packageName);
        ImageView iconImage = (ImageView)view.findViewById(id_tab_icon);
        iconImage.setImageDrawable(icon);
    } catch (Exception e) {
        e.printStackTrace();
        view = null;
    }
    return view;
  }
}
