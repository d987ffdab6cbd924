/*
 * Holds one subscription record and rebuilds it from stored JSON, where every key is optional and
 * absent keys keep the constructor defaults.
 */
package ixrotix.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {
	
	public String planCode;
	public long expireDate;
	public int state;
	public String supportEmail;
	public String feedbackEmail;
	public long lastCheck;
	
	/**
	 * supportEmail and feedbackEmail stay null, while planCode starts empty.
	 */
	public SubscriptionInfo() {
		planCode = "";
		expireDate = 0;
		state = 0;
		lastCheck = 0;
	}
	
	/**
	 * Returns null if s is not a JSON object or a present key has the wrong type; {"state":"x"}
	 * gives null.
	 */
	public static SubscriptionInfo fromJson(String s) {
		SubscriptionInfo subInfo = new SubscriptionInfo();
		
		try {
			JSONObject json = new JSONObject(s);
			
			if (json.has("plan_code")) {
				subInfo.planCode = json.getString("plan_code");
			}
			
			if (json.has("expire_date")) {
				// SubscriptionUtil treats expireDate as seconds, while last_check is stored in
				// milliseconds.
				subInfo.expireDate = json.getLong("expire_date");
			}
			
			if (json.has("state")) {
				subInfo.state = json.getInt("state");
			}
			
			if (json.has("support_email")) {
				subInfo.supportEmail = json.getString("support_email");
			}
			
			if (json.has("feedback_email")) {
				subInfo.feedbackEmail = json.getString("feedback_email");
			}
			
			if (json.has("last_check")) {
				subInfo.lastCheck = json.getLong("last_check");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			subInfo = null;
		}
		
		return subInfo;
	}
}
