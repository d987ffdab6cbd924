/*
 * Holds a fixed log tag and activation failure messages, each message starting with a double dash.
 */
package ixrotix.util;

class ActivationErrors {
	
	static String TAG = "ActivationErrors";
	
	static String DOMAIN_VERIFICATION_FAIL = "--domain verification fail";
	
	static String EMAIL_VERIFICATION_FAIL = "--email verification fail";
	
	static String PHONE_VERIFICATION_FAIL = "--phone verification fail";
	
	static String APPLYING_POLICY_FAIL = "--applying policy fail";
	
	static String APPLYING_SETTING_FAIL = "--applying setting fail";
}
