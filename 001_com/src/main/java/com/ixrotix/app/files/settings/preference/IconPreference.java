package com.ixrotix.app.files.settings.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.app.files.LayoutIds;
import com.ixrotix.app.files.StyleableResources;
import com.ixrotix.app.files.ViewIds;

/**
 * Preference item showing an icon and a title taken from its custom attributes.
 */
public class IconPreference extends Preference
{
    /** Widgets cached from the inflated layout */
    TextView titleView;
    ImageView iconView;
    /** Preference is either active or grayed out based on this flag */
    protected boolean enabledFlag = true;
    /** Fields which are used to initialize the preference and then being reused */
    int iconResId;
    Drawable icon;
    int titleResId;
    CharSequence title;

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // read the custom attributes defined for the preference
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableResources.attrsGroupI, defStyle, 0);
        final int length = array.getIndexCount();
        // Only attributes present in attrs are visited. Fields for missing ones stay 0 or null,
        // which onBindView treats as "not set".
        for (int i = length - 1; i >= 0; --i)
        {
            int value = array.getIndex(i);
            switch (value)
            {
                // Index 0 holds the icon resource; 0 means none.
                case 0: iconResId = array.getResourceId(value, 0); break;
                case 1:
                    // A literal title string leaves titleResId at 0 and is kept only in title, so
                    // onBindView falls back to it.
                    titleResId = array.getResourceId(value, 0);
                    title = array.getString(value);
                    break;
            }
        }
        // The TypedArray must be recycled once read and cannot be used afterwards.
        array.recycle();
    }
    public IconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A resource id takes priority over a stored object, so the drawable and string are reloaded
     * from resources on every bind; a title set as text clears the title's resource id. The
     * enabled state combines Preference.isEnabled() with enabledFlag and is pushed down to every
     * child, so the icon is grayed out along with the title.
     */
    @Override
    public void onBindView(View view)
    {
        // apply the stored icon and title to the widgets
        if (iconResId != 0) setIcon(iconResId);
        else if (icon != null) setIcon(icon);
        if (titleResId != 0) setTitle(titleResId);
        else if (title != null) setTitle(title);
        setEnabledRecursive(view, isEnabled() && enabledFlag);
    }
    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // inflate a layout i.e. view object
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here; the returned view is added to the parent by the preference list.
        View view = inflater.inflate(LayoutIds.iconPreference, parent, false);
        // get references to widgets in the view
        titleView = (TextView) view.findViewById(ViewIds.title);
        iconView = (ImageView)view.findViewById(ViewIds.icon);
        return view;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        this.title = title;
        titleResId = 0;
        // titleView is null until onCreateView runs; the value is kept and applied again on bind.
        if (titleView != null) titleView.setText(this.title);
    }
    @Override
    public void setTitle(int titleResId)
    {
        // The string is resolved now so that title matches titleResId if the view does not exist
        // yet.
        title = getContext().getResources().getString(titleResId);
        setTitle(title);
        this.titleResId = titleResId;
    }
    @Override
    public void setIcon(int iconResId)
    {
        this.iconResId = iconResId;
        // An unknown id throws Resources.NotFoundException.
        icon = getContext().getResources().getDrawable(this.iconResId);
        setIcon(icon);
    }
    @Override
    public void setIcon(Drawable icon)
    {
        this.icon = icon;
        if (iconView != null) iconView.setImageDrawable(icon);
    }
    /**
     * Sets the flag on the view and then on each descendant, depth first.
     */
    protected void setEnabledRecursive(View view, boolean enabled)
    {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                setEnabledRecursive(viewGroup.getChildAt(i), enabled);
            }
        }
    }
}
