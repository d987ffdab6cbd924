/*
 * Decides license and expiry status from SubscriptionInfo and refreshes the stored subscription
 * from the server. checkSubscriptionUpdate fetches it through ServerApi, stamps it with last_check
 * and saves the JSON under "com.ixrotix.subscription". isSubscriptionExpired reads that entry back
 * through SubscriptionInfo.fromJson.
 */
package ixrotix.util;

import android.content.Context;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionUtil {
 
	/**
	 * True only for plan "divide_pro" with state 1; a null planCode gives false.
	 */
	public static boolean isProSubscription(SubscriptionInfo etpSubscription) {
		if (etpSubscription.planCode != null) {
			return etpSubscription.planCode.equals("divide_pro") && etpSubscription.state == 1;
		} else {
			return false;
		}
	}

	public static boolean isProPlan(SubscriptionInfo etpSubscription) {
		if (etpSubscription.planCode == null) {
			return false;
		} else {
			return etpSubscription.planCode.equals("divide_pro");
		}
	}
	
	/**
	 * A null planCode counts as corporate; any other code must exactly match one of the two
	 * corporate plan names.
	 */
	public static boolean isCorporatePlan(SubscriptionInfo etpSubscription) {
		if (etpSubscription.planCode == null) {
			return true;
		} else {
			return etpSubscription.planCode.equals("divide_corporate_annual") || etpSubscription.planCode.equals("divide_corporate_monthly");
		}
	}

	/**
	 * A pro plan in state 2 with expireDate 0 is licensed through the expired branch, while the
	 * same plan with a future expiry is not.
	 */
	public static boolean isLicensed(SubscriptionInfo etpSubscription) {
		if (isProSubscription(etpSubscription) || (isProPlan(etpSubscription) && isExpired(etpSubscription))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * expireDate is scaled from seconds to milliseconds; a date equal to now counts as expired,
	 * and the default 0 is always expired.
	 */
	public static boolean isExpired(SubscriptionInfo etpSubscription) {
		
		EtpLog.info("EtpSubscriptionUtil", "Expiration Time: " + TimeFormatUtil.formatTime(etpSubscription.expireDate*1000));
        EtpLog.info("EtpSubscriptionUtil", "System Time:     " + TimeFormatUtil.formatTime(System.currentTimeMillis()));
		
        if ((etpSubscription.expireDate*1000) > System.currentTimeMillis()) {
			EtpLog.info("EtpSubscriptionUtil", "Expiration Time > System Time");
			
			return false;
		}
		
		EtpLog.info("EtpSubscriptionUtil","expired");
		
		return true;
	}
	
	/**
	 * Missing or unparseable stored data is reported as expired.
	 */
	public static boolean isSubscriptionExpired(Context context) {
		
		String subscriptionJson = SettingsStore.getString(context, "com.ixrotix.subscription", null);
		
		if (subscriptionJson != null) {
			
			SubscriptionInfo etpSubscription = SubscriptionInfo.fromJson(subscriptionJson);
			if (etpSubscription != null) {
				return isExpired(etpSubscription);
			} else {
				EtpLog.info("EtpSubscriptionUtil","etpSubscription == null");
				return true;
			}
	
		}
		
		return true;
		
	}
	
	/**
	 * plan_code, state and expire_date must all be present and well typed, or
	 * SubscriptionException is thrown and nothing is stored; otherwise the whole reply, with
	 * last_check in milliseconds added, replaces the stored copy.
	 */
	public static void checkSubscriptionUpdate(Context context, String email) throws ServerResponseException, SubscriptionException {		
		EtpLog.info("EtpSubscriptionUtil", "checkSubscriptionUpdate");
		// verify subscription to the server
		JSONObject postVars = ServerApi.fetchSubscription(context, email);
		if (postVars == null) throw new ServerResponseException("no subscription from the server");
		
		if (postVars != null) {
			try {
				String plancode = postVars.getString("plan_code");
				int state = postVars.getInt("state");
				long expire_date = postVars.getLong("expire_date");
				
				EtpLog.info("EtpSubscriptionUtil", "Plan code: " + plancode);
				EtpLog.info("EtpSubscriptionUtil", "Plan state: " + state);
				EtpLog.info("EtpSubscriptionUtil", "Expire date: " + TimeFormatUtil.formatTime(expire_date*1000));
				
				// add last_check into subscription
				postVars.put("last_check", System.currentTimeMillis());
			} catch (JSONException e) {
				throw new SubscriptionException(e.getMessage());
			}
			
			SettingsStore.put(context, SettingsScope.SUBSCRIPTION, "com.ixrotix.subscription", postVars.toString());
		}
		
	}
	
}
