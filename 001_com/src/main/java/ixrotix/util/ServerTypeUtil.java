/*
 * Returns true only for exactly "exchange" or "lotus", compared case-sensitively; null gives
 * false.
 */
package ixrotix.util;

public class ServerTypeUtil {
	public static boolean isKnownServerType(String type) {
		if("exchange".equals(type) || "lotus".equals(type)) {
			return true;
		} else { 
			return false;
		}
	}
}
