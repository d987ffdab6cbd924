package com.ixrotix.service;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's part: the framework's own TabHost.TabSpec runs (this shadow calls through). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
