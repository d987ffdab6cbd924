/*
 * Derives a stable device identifier by hashing the account email together with hardware and
 * platform identifiers, then re-encoding the hex digest in base 62. deriveDeviceId gathers the
 * inputs and encodeBase62 does the conversion, so the same inputs always give the same id.
 */
package ixrotix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.CharConversionException;
import java.lang.reflect.Method;
import java.math.BigInteger;

public class DeviceIdUtil {
	
	/**
	 * With a null email, exactly one account of the app's exchange type must exist or
	 * IllegalStateException is thrown; a non-null email skips the account lookup.
	 */
	public static String deriveDeviceId(Context context, String email) {
		if (email == null) {

			//Only allow 1 account
			Account[] ea = AccountManager.get(context).getAccountsByType("com.ixrotix.app.exchange");
			if (ea.length != 1){
				throw new IllegalStateException("no etp account!");
			}

			// if no email is given, use the etp email account
			Account ac = ea[0];
			email = ac.name;
			
		}
		
		String deviceID;
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String imei = telephonyManager.getDeviceId();
		if (imei==null) imei="";
		
		String serialNumber = "";
		
		// The serial number is read from the hidden SystemProperties class by reflection; any
		// failure leaves it empty and the hash uses the other parts.
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class, String.class);
		    serialNumber = (String) (get.invoke(c, "ro.serialno", ""));
		} catch (Exception ignored) {
		}
		
		if (serialNumber == null) serialNumber = "";
		
		String androidID;
		androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The five parts are joined with no separator before hashing, so changing any part, or
		// their order, changes the id.
		deviceID = Sha1Util.sha1(email+imei+serialNumber+androidID+Build.MODEL);
		
		String base62Str = encodeBase62(deviceID);
		
		return base62Str;
		
	}
	
	/**
	 * Expects hex text; a CharConversionException from parseHex is printed and the empty string is
	 * returned.
	 */
	public static String encodeBase62(String str) {
		
		String num62code="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		String base62Str = "";
		BigInteger denominator = BigInteger.valueOf(62);
		BigInteger mode;
		BigInteger val;
		BigInteger[] quotient;
		
		byte[] b=null;
		try {
			b = StringUtil.parseHex(str);
			int q=b.length;
			
			BigInteger base = new BigInteger("256");
			// Starting at 1 rather than 0 acts as a leading marker, so leading zero bytes still
			// change the number and the digest's length is kept.
			val=new BigInteger("1");
			
			for (int i=0;i<q;i++){
				val=(val.multiply(base)).add(BigInteger.valueOf(b[i]));
			}
			
			// Digits are appended least significant first, so the text is the base-62 number
			// written in reverse; 62 gives "01" and 63 gives "11".
			while (val.compareTo(BigInteger.ZERO) == 1) {
				quotient = val.divideAndRemainder(denominator);
				mode = quotient[1];
				val = quotient[0];
				base62Str = base62Str + num62code.charAt(mode.intValue());
			}

		} catch (CharConversionException e) {
			e.printStackTrace();
		}
		
		return base62Str;
	}
}
