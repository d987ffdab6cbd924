/*
 * Maps policy keys to English display labels in a raw static HashMap filled once when the class
 * loads. Keys are full policy names. Most use the launcher prefix, some use per-feature prefixes,
 * and one has no prefix, so a label is found only when the caller's key matches character for
 * character. Both maps are public and mutable, so callers can read or add entries at runtime, and
 * putting an existing key again replaces its label.
 */
package ixrotix.alert;

import java.util.HashMap;

public class PolicyLabels {
	// For policy map
	public static final HashMap policyLabels = new HashMap();
	static {
		// The two general entries use the shorter com.ixrotix.app.policy prefix rather than the
		// launcher one.
		policyLabels.put("com.ixrotix.app.policy.company_name", "Company name");
		policyLabels.put("com.ixrotix.app.policy.policy_name", "Policy name");
		// Password rules follow, mostly under com.ixrotix.app.launcher.policy.
		policyLabels.put("com.ixrotix.app.launcher.policy.maximum_failed_password_for_wipe", "Maximum failed passwords for wipe");
		policyLabels.put("com.ixrotix.app.launcher.policy.minimum_password_quality", "Password quality");
		policyLabels.put("com.ixrotix.app.launcher.policy.password_minimum_length", "Password minimum length");
		policyLabels.put("com.ixrotix.app.launcher.policy.password_expiration", "Password expiration");
		policyLabels.put("com.ixrotix.app.launcher.policy.different_password_count", "Password history");
		// This key has no package prefix at all, unlike every other entry in the map.
		policyLabels.put("password.min_complex_pass_chars", "Minimum complex password chars");
		policyLabels.put("com.ixrotix.app.launcher.policy.maximum_time_to_lock", "Maximumn time to lock");
		policyLabels.put("com.ixrotix.app.launcher.policy.enable_shortcut", "Enable shortcuts");
		policyLabels.put("com.ixrotix.app.launcher.policy.enable_widgets", "Enable widgets");
		policyLabels.put("com.ixrotix.app.launcher.policy.enable_folder", "Enable folders");
		policyLabels.put("com.ixrotix.app.launcher.policy.wallpaper", "Wallpaper URL");
		policyLabels.put("com.ixrotix.app.launcher.policy.icons", "Icons URL");
		policyLabels.put("com.ixrotix.app.launcher.policy.clipboard_policy", "Clipboard security");
		policyLabels.put("com.ixrotix.app.launcher.policy.enterprise_apps", "Enterprise apps");
		policyLabels.put("com.ixrotix.app.launcher.policy.app_blacklist", "Blacklisted apps");
		policyLabels.put("com.ixrotix.app.launcher.policy.ime_whitelist", "Whitelisted IME");
		// Wifi configuration sits under the general policy prefix, not the launcher one.
		policyLabels.put("com.ixrotix.app.policy.wifi_config", "Wifi Configuration");
		policyLabels.put("com.ixrotix.app.launcher.policy.netstat_upload_interval", "Network status upload interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.tos_content", "Terms of service content");
		policyLabels.put("com.ixrotix.app.launcher.policy.tos_acceptance_valid_time", "Terms of service valid time");
		// Entries from here through wipe_on_ime label the wipe-trigger policies, one per detected
		// condition.
		policyLabels.put("com.ixrotix.app.launcher.policy.passive_wipe_time", "Passive wipe time");
		policyLabels.put("com.ixrotix.app.launcher.policy.trivial_password", "Prevent trivial password");
		policyLabels.put("com.ixrotix.app.launcher.policy.enable_sim_removal_wipe", "Wipe when SIM removed");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_debugger", "Wipe when debugger on");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_rooted", "Wipe when rooted");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_bluetooth", "Wipe when Bluetooth on");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_usb", "Wipe when USB mounted");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_app_whitelist", "Wipe when missing mandatory enterprise apps");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_app_blacklist", "Wipe when detected blacklisted apps");
		policyLabels.put("com.ixrotix.app.launcher.policy.wipe_on_ime", "Wipe when detected bad IME");
		// These interval keys match the ones WarnAlertState.loadWarnIntervals reads, except
		// root_detection_interval, which that method does not read; there the values are
		// milliseconds, with defaults of one day for root and twelve hours for the others.
		policyLabels.put("com.ixrotix.app.launcher.policy.root_warn_interval", "Root warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.root_detection_interval", "Root detection interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.adb_warn_interval", "ADB warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.bluetooth_warn_interval", "Bluetooth warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.usb_warn_interval", "USB warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.app_whitelist_warn_interval", "Whitelisted apps warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.app_blacklist_warn_interval", "Blacklisted apps warn interval");
		policyLabels.put("com.ixrotix.app.launcher.policy.ime_warn_interval", "IME warn interval");
		// Each feature's disable flag lives under its own prefix of the form
		// com.ixrotix.app.<feature>.policy.disable.
		policyLabels.put("com.ixrotix.app.browser.policy.disable", "Disable Broswer");
		policyLabels.put("com.ixrotix.app.debug.policy.disable", "Disable Debug");
		policyLabels.put("com.ixrotix.app.feedback.policy.disable", "Disable Feedback");
		policyLabels.put("com.ixrotix.app.logout.policy.disable", "Disable Logout");
		policyLabels.put("com.ixrotix.app.messenger.policy.disable", "Disable Messenger");
		policyLabels.put("com.ixrotix.app.support.policy.disable", "Disable Support");
		policyLabels.put("com.ixrotix.app.tasks.policy.disable", "Disable Tasks");
		policyLabels.put("com.ixrotix.app.timecard.policy.disable", "Disable Timecard");
		// Messenger contact handlers, one for a contact matched twice and one for a contact with
		// no match.
		policyLabels.put("com.ixrotix.app.messenger.policy.contact_double_match", "Double matching contact handler");
		policyLabels.put("com.ixrotix.app.messenger.policy.contact_no_match", "Unknown contact handler");
		// Contacts policies: business caller ID display in personal mode, plus separate outbound
		// and inbound number blacklists.
		policyLabels.put("com.ixrotix.app.contacts.policy.business_callerid_in_personal", "Display business contact caller ID in personal mode");
		policyLabels.put("com.ixrotix.app.contacts.policy.blocked_numbers", "Outbound number blacklist");
		policyLabels.put("com.ixrotix.app.contacts.policy.blocked_inbound_numbers", "Inbound number blacklist");
		// Email policies; the size-limit label gives its unit as bytes.
		policyLabels.put("com.ixrotix.app.email.policy.enable_attachment_download", "Enable email attachment download");
		policyLabels.put("com.ixrotix.app.email.policy.max_attachment_size", "Maximum email attachment size(in bytes)");
		policyLabels.put("com.ixrotix.app.email.policy.signature", "Email Signature");
		policyLabels.put("com.ixrotix.app.email.policy.attachment_encryption", "Email attachment encryption");
		policyLabels.put("com.ixrotix.app.email.policy.attachment_viewer", "Email attachment viewer");
		// Browser site blocking, corporate homepage and bookmarks.
		policyLabels.put("com.ixrotix.app.browser.policy.blocked_sites", "Blocked sites");
		policyLabels.put("com.ixrotix.app.browser.policy.homepage", "Corporate Homepage");
		policyLabels.put("com.ixrotix.app.browser.policy.bookmarks", "Corporate Bookmarks");
	}
	/**
	 * Declared empty and never filled here; being public and mutable, any caller can add labels to
	 * it.
	 */
	public static final HashMap extraLabels = new HashMap();
}
