/*
 * Builds the settings header list and closes itself when another part of the app broadcasts
 * ACTION_CLOSE_PREF. onCreate swaps the platform home icon and registers FinishReceiver, which
 * onDestroy unregisters. onBuildHeaders drops the network settings header on Wi-Fi-only devices
 * and turns every header's title and summary into plain strings. As in the apps list screen,
 * instanceSaved blocks header clicks between onSaveInstanceState and the next resume or restore.
 */
package com.ixrotix.app.settings;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.PreferenceResIds;

import ixrotix.app.PreferenceActivity;
import ixrotix.util.EtpLog;

import java.lang.reflect.Field;
import java.util.List;

public class EtpPreferenceHeader extends PreferenceActivity {

    private boolean instanceSaved = false;
    /**
     * Created together with the activity, so registering in onCreate and unregistering in
     * onDestroy always act on the same receiver instance.
     */
    private BroadcastReceiver closeReceiver = new FinishReceiver(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Reads the platform's internal home view id by reflection, because it is not public API; any
	// failure, such as a missing field or view, is caught and only printed, so the default icon
	// stays.
	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
	    try {
		String idCN = "com.android.internal.R$id";
		Class<?> clazz = Class.forName(idCN);
		Field homeField = clazz.getField("home");
		Integer homeValue = (Integer) homeField.get(null);
		ImageView home = (ImageView) findViewById(homeValue);
		home.setImageResource(DrawableIds.HOME_ICON);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	instanceSaved = false;
	EtpLog.info("EtpPreferenceHeader", "Registered close preference receiver");

        IntentFilter filter = new IntentFilter();
	filter.addAction("com.ixrotix.intent.action.ACTION_CLOSE_PREF");
	// Registered for the whole lifetime of the activity, not just while it is in front, so a close
	// broadcast also finishes it from the background.
	registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
	loadHeadersFromResource(PreferenceResIds.PREFERENCE_HEADERS, target);

	// Headers are matched by the fragment class name stored in the header resource, so renaming
	// NetworkSettingsFragment also changes which header is removed.
	if (isWifiOnlyDevice()) {
	    EtpLog.info("EtpPreferenceHeader", "The device doesn't support mobile network (or not available). Remove network header.");
	    for (int i = 0; i < target.size(); i++) {
		Header header = target.get(i);
		EtpLog.info("EtpPreferenceHeader", "header: " + header.getTitle(getResources()));
		EtpLog.info("EtpPreferenceHeader", "header fragment: " + header.fragment);
		if (header.fragment != null && header.fragment.equals(NetworkSettingsFragment.class.getName())) {
		    EtpLog.info("EtpPreferenceHeader", "network header removed");
		    target.remove(i);
		}
	    }
	} else {
	    EtpLog.info("EtpPreferenceHeader", "The device supports mobile network. Do nothing.");
	}

	// Resolves each title and summary resource into text and sets the resource id to 0, so
	// Header.getTitle and getSummary return the stored string from then on.
	for (int i = 0; i < target.size(); i++) {
	    Header header = target.get(i);
	    if (header.getTitle(getResources()) != null) {
		header.title = header.getTitle(getResources()).toString();
		header.titleRes = 0;
	    }
	    if (header.getSummary(getResources()) != null) {
		header.summary = header.getSummary(getResources()).toString();
		header.summaryRes = 0;
	    }
	}
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
	super.onRestoreInstanceState(state);
	// Restoring state re-enables header clicks.
	this.instanceSaved = false;
    }

    @Override
    protected void onResume() {
	super.onResume();
	this.instanceSaved = false;
    }

    @Override
    protected void onDestroy() {
	EtpLog.info("EtpPreferenceHeader", "Unregistered close preference receiver");
	// Must pair with the registration in onCreate; unregistering a receiver that is not registered
	// throws IllegalArgumentException.
	unregisterReceiver(closeReceiver);
	super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	this.instanceSaved = true;
	EtpLog.verbose("EtpLauncher EtpPreferenceHeader", "onSaveInstanceState");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	EtpLog.verbose("EtpLauncher EtpPreferenceHeader", "isAlreadySavedInstance = "
		+ instanceSaved);
	// Header clicks arriving after state was saved are dropped.
	if (!this.instanceSaved) {
	    super.onListItemClick(l, v, position, id);
	}
    }

    /**
     * Checks if the device supports WiFi only, based on the phone type and
     * the network type reported by the telephony manager.
     */
    private boolean isWifiOnlyDevice() {
	// Example: phone type NONE with an unknown network returns true; GSM with any network type
	// returns false.
	boolean isWifiOnly = false;
	EtpLog.info("EtpPreferenceHeader", "check if the device supports WiFi only");
	TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	int phoneType = telMgr.getPhoneType();
	int networkType = telMgr.getNetworkType();
	EtpLog.info("EtpPreferenceHeader", "phone type: " + phoneType);
	EtpLog.info("EtpPreferenceHeader", "network type: " + networkType);
	EtpLog.info("EtpPreferenceHeader", "sim state: " + telMgr.getSimState());
	// Without a GSM or CDMA radio and with an unknown network, the device is Wi-Fi-only unless it
	// is a SIP phone. Otherwise, the device is not Wi-Fi-only. For example, a GSM phone with no
	// service still supports mobile network.
	if (phoneType != TelephonyManager.PHONE_TYPE_GSM && phoneType != TelephonyManager.PHONE_TYPE_CDMA &&
		networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
	    isWifiOnly = (phoneType != TelephonyManager.PHONE_TYPE_SIP);
	} else {
	    isWifiOnly = false;
	}
	return isWifiOnly;
    }
}
