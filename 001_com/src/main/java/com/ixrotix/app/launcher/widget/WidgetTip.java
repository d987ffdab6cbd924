/*
 * Holds one launcher widget tip as paired plain and custom values for title, message and icon, and
 * moves tips to and from JSON. loadTips reads a JSON array stored under the key tip in the protips
 * SecureSharedPreferences and turns each element into a tip with fromJson. toJson writes the same
 * six keys, so fromJson can read its output back. When nothing is stored, the array is empty or it
 * cannot be parsed, defaultTips supplies one built-in tip.
 */
package com.ixrotix.app.launcher.widget;

import android.content.Context;

import com.ixrotix.app.launcher.StringIds;

import ixrotix.app.SecureSharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetTip {

	protected String title = "";
	protected String customTitle = "";

	protected String message = "";
	protected String customMessage = "";

	protected String icon;
	protected String customIcon = "";

	protected WidgetTip(Context context, String title, String customTitle, String message, String customMessage, String icon, String customIcon) {
		this.title = title;
		this.customTitle = customTitle;

		this.message = message;
		this.customMessage = customMessage;

		this.icon = icon;
		this.customIcon = customIcon;
	}

	protected WidgetTip(String title, String customTitle, String message, String customMessage, String icon, String customIcon) {
		this.title = title;
		this.customTitle = customTitle;

		this.message = message;
		this.customMessage = customMessage;

		this.icon = icon;
		this.customIcon = customIcon;
	}

	/**
	 * Each missing key becomes an empty string, so an empty object yields a tip with six empty
	 * fields; a JSONException is logged and the method returns null, which loadTips stores in its
	 * array as is.
	 */
	protected static WidgetTip fromJson(JSONObject json) {

		WidgetTip tip = null;
		try {

			String title	= json.has("tip_title") ? json.getString("tip_title") : "";
			String customTitle	= json.has("tip_custom_title") ? json.getString("tip_custom_title") : "";

			String message	= json.has("tip_message") ? json.getString("tip_message") : "";
			String customMessage	= json.has("tip_custom_message") ? json.getString("tip_custom_message") : "";

			String icon	= json.has("tip_icon") ? json.getString("tip_icon") : "";
			String customIcon	= json.has("tip_custom_icon") ? json.getString("tip_custom_icon") : "";

			tip = new WidgetTip(title, customTitle, message, customMessage, icon, customIcon);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return tip;
	}

	protected static WidgetTip[] defaultTips(Context context) {

		WidgetTip[] widgetData = new WidgetTip[1];

		// Title and custom title come from the same string resource, and so do both messages; the
		// two icon values are resource names given as plain strings.
		widgetData[0] = new WidgetTip(context, 
				context.getString(StringIds.default_tip_title),
				context.getString(StringIds.default_tip_title),
				context.getString(StringIds.default_tip_message),
				context.getString(StringIds.default_tip_message),
				"ic_tips_divide",
				"launcher_img_widget_tips_divide");

		return widgetData;
	}

	protected static WidgetTip[] loadTips(Context context) {
		WidgetTip[] widgetData;
		SecureSharedPreferences settings = new SecureSharedPreferences(context, "protips", Context.MODE_PRIVATE);

		// A missing entry defaults to the empty array text, which takes the fallback path below.
		String widgetDataJSONString = settings.getString("tip", "[]");

		try {
			JSONArray widgetDataArray = new JSONArray(widgetDataJSONString);

			if(widgetDataArray.length() > 0) {
				widgetData = new WidgetTip[widgetDataArray.length()];
				for(int i = 0; i < widgetDataArray.length(); i++) {
					// If any element is not a JSON object, getJSONObject throws, the tips parsed
					// so far are dropped and the default tip is returned instead.
					widgetData[i] = fromJson(widgetDataArray.getJSONObject(i));
				}
				return widgetData;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// No stored tips or unreadable data: fall back to the built-in tip
		widgetData = defaultTips(context);

		return widgetData;
	}

	protected JSONObject toJson() {

		JSONObject json = new JSONObject();
		try {
			json.put("tip_title", title);
			json.put("tip_custom_title", customTitle);

			json.put("tip_message", message);
			json.put("tip_custom_message", customMessage);

			json.put("tip_icon", icon);
			json.put("tip_custom_icon", customIcon);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return json;
	}
}
