package com.ixrotix.service;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The host's part: Robolectric's own TabActivity stand-in returns a detached TabHost, so the
 * framework's own TabActivity runs instead (this shadow calls through).
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
