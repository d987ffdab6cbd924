package com.ixrotix.service;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost stand-in adds the indicators to the TabHost instead
 * of the TabWidget, so the framework's own TabHost runs instead (this shadow calls through).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
