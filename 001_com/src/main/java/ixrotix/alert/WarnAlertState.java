/*
 * Tracks one compliance alert: a bit field of detected problem types, a mask of those that are
 * blocked, and optional package-name extras. The state round-trips through toJson and fromJson and
 * is kept under the local etpalert setting, which clearWarning reads, edits and writes back.
 * shouldWarn compares time elapsed since a stored last-warned time against a per-type policy
 * interval. saveWarnTime and saveBlockTime record times per bit in two separate local JSON maps.
 * buildMessage turns the set bits into localized text split into enforcements and violations.
 */
package ixrotix.alert;

import android.app.NotificationManager;
import android.content.Context;

import com.ixrotix.EtpStrings;
import com.ixrotix.app.installer.NotificationHelper;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;
import ixrotix.util.StringUtil;
import ixrotix.util.ThemeResources;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//warn或者block告警的状态: 不合规类型, 被阻止的类型以及辅助数据
public class WarnAlertState {
	/**
	 * Seven single-bit flags; index i lines up with typeNames[i], typeLabelIds[i] and ret[i] in
	 * loadWarnIntervals, so adding a type means extending all four in the same order.
	 */
	private static final long[] typeBits = new long[] {
			0x1, 
			0x2,
			0x4,
			0x8,
			0x10,
			0x20,
			0x40,
	};

	private static final String[] typeNames = new String[] {
			"root",
			"adb",
			"bluetooth",
			"usb",
			"app_whitelist",
			"app_blacklist",
			"ime",
	};
	
	private static final int[] typeLabelIds = new int[] {
			EtpStrings.alertRoot, // root
			EtpStrings.alertAdb, // adb
			EtpStrings.alertBluetooth, // bt
			EtpStrings.alertUsb, // usb
			EtpStrings.alertAppWhitelist, // app_whitelist
			EtpStrings.alertAppBlacklist, // app_blacklist
			EtpStrings.alertIme, // ime
	};
	
	/**
	 * Returns intervals in milliseconds indexed like typeBits, defaulting to 86,400,000 (24 hours)
	 * for root and 43,200,000 (12 hours) for the rest; a stored value that is not a decimal long
	 * makes Long.parseLong throw NumberFormatException, which is not caught here.
	 */
	private long[] loadWarnIntervals(Context c) {
		long[] ret = new long[typeBits.length];
		ret[0] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.root_warn_interval", String.valueOf(24*60*60*1000)));
		ret[1] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.adb_warn_interval", String.valueOf(12*60*60*1000)));
		ret[2] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.bluetooth_warn_interval", String.valueOf(12*60*60*1000)));
		ret[3] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.usb_warn_interval", String.valueOf(12*60*60*1000)));
		ret[4] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.app_whitelist_warn_interval", String.valueOf(12*60*60*1000)));
		ret[5] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.app_blacklist_warn_interval", String.valueOf(12*60*60*1000)));
		ret[6] = Long.parseLong(PolicyStore.getPolicyWithDefault(c, "com.ixrotix.app.launcher.policy.ime_warn_interval", String.valueOf(12*60*60*1000)));
		
		return ret;
	}
		
	// 包含所有已知的不合规情况(e.g., root, bt)的bit field.
	private long type;
	/**
	 * Subset of bits that are blocked rather than only warned; shouldWarn returns true for them,
	 * and buildMessage lists them under enforcements.
	 */
	private long denyMask;
	
	// 辅助数据: app_whitelist/app_blacklist相关的app的pkgname
	private JSONObject extra;

	/**
	 * Starts with nothing denied and extra left null.
	 */
	WarnAlertState(long t) {
		type = t;
		denyMask = 0;
	}
	
	private WarnAlertState(long t, long deny, JSONObject e) {
		type = t;
		denyMask = deny;
		extra = e;
	}
	
	/**
	 * A null extra leaves no "extra" key, since org.json put with a null value removes the key;
	 * any JSONException yields the string {}.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("deny", denyMask);
			obj.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
		return obj.toString();
	}
	
	/**
	 * Missing keys keep 0, 0 and null; malformed JSON yields an EmptyWarnAlertState, so callers
	 * never receive null.
	 */
	public static WarnAlertState fromJson(String json) {
		try {
			long type = 0;
			long denied = 0;
			JSONObject extra = null;
			JSONObject obj = new JSONObject(json);
			if (obj.has("type")) type = obj.getInt("type");
			if (obj.has("deny")) denied = obj.getLong("deny");
			if (obj.has("extra")) extra = obj.getJSONObject("extra");
			return new WarnAlertState(type, denied, extra);
		} catch (JSONException e) {
			e.printStackTrace();
			return new EmptyWarnAlertState();
		}
	}
	
	// Parse json from {<bit>: last warned} and {<bit>: last blocked} into {<name>: {last_warned:xxxx, last_blocked:xxxx}}
	public static JSONObject buildWarnBlockJson(JSONObject warns, JSONObject blocks) {
		// Stored maps are keyed by a bit's decimal text, for example "16" for app_whitelist, and
		// lookup failures are swallowed. So warns {"1":1000} with empty blocks gives root
		// {last_warned:1000} and an empty object for each of the other six names.
		JSONObject ret = new JSONObject();
		try {
			for (int i=0; i < typeBits.length; i++) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("last_warned", warns.getLong(String.valueOf(typeBits[i])));
				} catch (JSONException e) {}
				try {
					obj.put("last_blocked", blocks.getLong(String.valueOf(typeBits[i])));
				} catch (JSONException e) {}
				ret.put(typeNames[i], obj);
			}
			EtpLog.info("EtpAlert", "warn_block = " + ret.toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Denied bits bypass the interval check. Otherwise the interval comes from the last matching
	 * typeBits entry, so mask 0x3 uses adb's, and the last-warn time is looked up under the mask's
	 * own decimal text. With 43,200,000 ms and a warning saved 1,000 ms ago it returns false.
	 */
	public boolean shouldWarn(Context c, long typeToWrapCheck) {
		if ((denyMask & typeToWrapCheck) != 0)
			return true;
		
		long[] intervals = loadWarnIntervals(c);
		long minInterval = 0;
		for (int i=0; i<typeBits.length; i++) 
			if ((typeBits[i] & typeToWrapCheck) != 0)
				minInterval = intervals[i];
		
		// 检测是否超过最短warn间隔.
		if (System.currentTimeMillis() - getLastWarnTime(c, typeToWrapCheck) > minInterval)
			return true;
		else
			return false;
	}
	
	public void setType(long t) { type = t; }
	public long getType() { return type; }
	/**
	 * Sets or clears only the given bits of denyMask and leaves type unchanged, so a bit can be
	 * denied without being a current type.
	 */
	public void setDenied(long bit, boolean isDenied) {
		if (isDenied) denyMask |= bit;
		else denyMask &= (~bit);
	}
	public long getDenyMask() { return denyMask; }
	
	/**
	 * Creates extra on first use; buildMessage reads the whitelist_app_pkgname and
	 * blacklist_app_pkgname keys.
	 */
	public void putExtra(String key, String value) {
		if (extra == null) extra = new JSONObject();
		try {
			extra.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns defVal when extra is null or the key is absent, since getString throws JSONException
	 * for a missing key.
	 */
	public String getExtra(String key, String defVal) {
		try {
			return extra == null ? defVal : extra.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return defVal;
		}
	}

	/**
	 * Merges into the local lastwarned map: each bit set in type gets the time under its decimal
	 * key, and other entries stay. For example, type 0x21 writes keys "1" and "32". Unparsable
	 * stored text is replaced by a fresh map.
	 */
	public void saveWarnTime(Context c, long time) {
		String json = SettingsStore.getString(c, "com.ixrotix.app.etpsettings.local.lastwarned", "{}");
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {}
		
		for (long t : typeBits)
			if ((type & t) != 0) try {
				obj.put(String.valueOf(t), time);
			} catch (JSONException e) {}
		EtpLog.info("EtpAlert", "save warning time to: " + obj.toString());
		SettingsStore.put(c, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.lastwarned", obj.toString());
	}
	
	/**
	 * Same merge as saveWarnTime, but on the lastblocked map, in the shape buildWarnBlockJson
	 * accepts.
	 */
	public void saveBlockTime(Context c, long time) {
		String json = SettingsStore.getString(c, "com.ixrotix.app.etpsettings.local.lastblocked", "{}");
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {}
		
		for (long t : typeBits)
			if ((type & t) != 0) try {
				obj.put(String.valueOf(t), time);
			} catch (JSONException e) {}
		EtpLog.info("EtpAlert", "save blocked time to: " + obj.toString());
		SettingsStore.put(c, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.lastblocked", obj.toString());
	}
	
	/**
	 * Returns 0 when nothing is stored under this exact key or the text does not parse, which
	 * makes the elapsed time in shouldWarn very large.
	 */
	private long getLastWarnTime(Context c, long wrapType) {
		String json = SettingsStore.getString(c, "com.ixrotix.app.etpsettings.local.lastwarned", "{}");
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(json);
			return obj.getLong(String.valueOf(wrapType));
		} catch (JSONException e) {
			return 0;
		}
	}
	
	/**
	 * Set bits are visited in typeBits order, and the two app types format their labels with the
	 * package name from extra, empty if unset. Enforcements print before violations and an empty
	 * group gets no heading, so type 0x21 with denyMask 0x20 lists blacklist under enforcements
	 * and root under violations.
	 */
	public CharSequence buildMessage(Context c) {
		String msg = c.getString(EtpStrings.alertMessageTitle) + "\n\n";
		List<String> violations = new ArrayList<String>();
		List<String> enforcements = new ArrayList<String>();
		for (int i=0; i<typeBits.length; i++) {
			long bit = typeBits[i];
			if ((type & bit) == 0) continue;
			
			String str;
			if (typeBits[i] == 0x10)  // app_whitelist
				str = c.getString(typeLabelIds[i], getExtra("whitelist_app_pkgname", ""));
			else if (typeBits[i] == 0x20)  // app_blacklist
				str = c.getString(typeLabelIds[i], getExtra("blacklist_app_pkgname", ""));
			else
				str = c.getString(typeLabelIds[i]);
			if ((denyMask & bit) != 0) enforcements.add(str);
			else violations.add(str);
		}
		if (enforcements.size() > 0) {
			msg += c.getString(EtpStrings.alertEnforcementsTitle) + ":\n";
			for (int i=0; i<enforcements.size(); i++)
				msg += " - " + enforcements.get(i) + "\n";
			msg += "\n";
		}
		if (violations.size() > 0) {
			msg += c.getString(EtpStrings.alertViolationsTitle) + ":\n";
			for (int i=0; i<violations.size(); i++)
				msg += " - " + violations.get(i) + "\n";
			msg += "\n";
		}
		return StringUtil.replaceCompanyName(c, msg, false);
	}
	
	/**
	 * Clears the same bits from denyMask, so a removed type cannot stay blocked.
	 */
	public void clearType(long clearType) {
		type &= (~clearType);
		denyMask &= (~clearType);
	}
	
	/**
	 * Cancels notification 0x4 through NotificationHelper when ThemeResources.isFeatureDisabled is
	 * true, and through NotificationManager otherwise, then overwrites the stored alert state with
	 * an empty JSON object.
	 */
	public static void clearAllWarnings(Context c){
		EtpLog.info("EtpAlert", "Clear all warning message and notification");
		if(ThemeResources.isFeatureDisabled(c)){
			NotificationHelper.cancelNotification(c, "", 0x4);
		} 
		else{
			NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(0x4);
		}
		SettingsStore.put(c, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.etpalert", "{}");
	}
	
	/**
	 * Cancels notification 0x4 the same way as clearAllWarnings, then clears only the given bits
	 * in the stored state and saves it back; a stored value that fails to parse becomes an empty
	 * state.
	 */
	public static void clearWarning(Context c, long type){
		EtpLog.info("EtpAlert", "Clear warning message and notification for type: " + type);
		final NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
		if(ThemeResources.isFeatureDisabled(c)){
			NotificationHelper.cancelNotification(c, "", 0x4);
		} 
		else{
			nm.cancel(0x4);
		}
		final String json = SettingsStore.getString(c, "com.ixrotix.app.etpsettings.local.etpalert", "{}");
		final WarnAlertState prevState = fromJson(json);
		prevState.clearType(type);
		SettingsStore.put(c, SettingsScope.LOCAL, "com.ixrotix.app.etpsettings.local.etpalert", prevState.toJson());
	}
}
