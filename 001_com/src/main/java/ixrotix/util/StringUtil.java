package ixrotix.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.ixrotix.EtpStrings;

import ixrotix.data.PolicyStore;

import java.io.CharConversionException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    /** Characters for byte -> hex conversion. */
    private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Helper method which dumps contents of a byte array.
     *
     * @param input  the bytes to process as hex
     * @return  a string containing the hex value of the input bytes in lowercase
     */
    public static String toHex(byte[] input) {
        final int len = input.length;
        final StringBuffer sb = new StringBuffer(len * 2);

        for (int i = 0; i < len; i++) {
            byte b = input[i];
            // The byte is promoted to a sign-extended int, so the 0x0f mask is needed; byte -85
            // (0xab) gives "ab".
            sb.append(HEX_DIGITS[(b >>> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }
    /**
     * Converts a byte array to a hex string.
     *
     * @see #toHex
     *
     * @param input  the data to convert to hex
     * @return       a string containing the hex value of the input bytes
     */
    public static String toHexString(byte[] input) {
        return toHex(input);
    }
    
    /**
     * Converts a hex-encoded string to a byte array.
     *
     * @see #fromHex(String)
     * @see #toHex(byte[])
     *
     * @param input  hex-encoded input string
     * @return byte array containing the decoded data
     * @throws java.io.CharConversionException if there is an error parsing the input
     */
    public static byte[] parseHex(String input) throws CharConversionException {
        return fromHex(input);
    }

    /**
     * Converts a hex-encoded string into a byte array.
     * <p>
     * See {@link #toHex(byte[])}
     *
     * @param hex  the hex-encoded string
     * @return  byte array containing the decoded data
     * @throws java.io.CharConversionException if the input string is not valid, eg
     *		if the string contains non-hex digits.
     */
    public static byte[] fromHex(String hex) throws CharConversionException {
        // Digits of either case are accepted, and odd lengths are rejected; e.g. "0aFF" gives
        // {0x0a, (byte) 0xff}.
        final int len = hex.length();

        if (len % 2 != 0)
            throw new CharConversionException("odd length input");

        final byte[] result = new byte[len/2];
        for (int i = 0; i < len; i += 2) {
            int b0 = Character.digit(hex.charAt(i), 16);
            int b1 = Character.digit(hex.charAt(i + 1), 16);
            if (b0 == -1 || b1 == -1)
                throw new CharConversionException("Non-hexadecimal digit found");
            // The sum ranges from 0 to 255, and the cast wraps values above 127, so "ff" becomes
            // -1.
            result[i/2] = (byte) ((b0 << 4) + b1);
        }
        return result;
    }
	
    /**
     * Replaces every "__etpcompany__" in org. An empty or unset company policy falls back to
     * "Corporate" for titles and "corporate" otherwise.
     */
    public static String replaceCompanyName(Context con, String org, Boolean forTitle) {
    	
    	String defaultSpelling = forTitle? "Corporate":"corporate";
    	
    	String company;
    	
		company = PolicyStore.getPolicyWithDefault(
				con,
                "com.ixrotix.app.policy.company_name",
                defaultSpelling);
				
		if (company.equals("")) {
			company = defaultSpelling;
		}
		
		return org.replace("__etpcompany__", company);
    }
    
    public static Spanned formatHtmlWithCompany(Context con, String tmpl) {
    	Spanned ret = Html.fromHtml(tmpl);
    	
    	String company = PolicyStore.getPolicyWithDefault(
				con,
                "com.ixrotix.app.policy.company_name",
                "corporate");
				
		// The policy default is "corporate", so the notice is appended unless the policy is set to
		// an empty string.
		if (!company.equals(""))
			ret = Html.fromHtml(tmpl + "<br/>" + String.format(con.getString(EtpStrings.companyNoticeFormat), company));
		
		return ret;
    }
    
    public static String getCompanyTitle(Context con) {
    	String company = PolicyStore.getPolicyWithDefault(con,
                "com.ixrotix.app.policy.company_name",
                "corporate");
    	
    	// The default title is used only when the policy is explicitly empty.
    	if (!company.equals(""))
    		return String.format(con.getString(EtpStrings.companyTitleFormat), company);
    	else
    		return con.getString(EtpStrings.defaultCompanyTitle);
    }
    

    /**
     * Returns null for null or unparsable input. If an element lacks "package_name", that slot and
     * all later ones stay null.
     */
    public static String[] getPackageNames (String jsonString) {
    	String[] packageNames = null;
    	if (null != jsonString) {
    		EtpLog.info("ETP StringUtil","policy: "+jsonString);
    		try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int count = jsonArray.length();
				packageNames = new String[count];
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					packageNames[i] = obj.getString("package_name");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return packageNames;
    }

    /**
     * Same contract as getPackageNames, but it reads "file_name".
     */
    public static String[] getFileNames (String jsonString) {
    	String[] packageNames = null;
    	if (null != jsonString) {
    		EtpLog.info("ETP StringUtil","policy: "+jsonString);
    		try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int count = jsonArray.length();
				packageNames = new String[count];
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					packageNames[i] = obj.getString("file_name");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return packageNames;
    }

    /**
     * Returns null for null or unparsable input; a failure partway leaves the later slots null.
     */
    public static String[] parseStringArray(String jsonString) {

    	String[] packageNames = null;
    	if (null != jsonString) {
    		try {
				JSONArray jsonArray = new JSONArray(jsonString);
				int count = jsonArray.length();
				packageNames = new String[count];
				for (int i = 0; i < count; i++) {
					packageNames[i] = jsonArray.getString(i);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return packageNames;
    	
    }

    /**
     * Every element is followed by a pipe, including the last, so {"a","b"} gives "a|b|" and null
     * gives "".
     */
    public static String joinWithPipes(String[] input) {
    	String output = "";
    	if (null == input) {
    		return output;
    	}

    	int count = input.length;
    	
    	for(int i=0; i<count; i++) {
    		output += input[i]+"|";
    	}
    	EtpLog.info("ETP StringUtil","output: "+output);
    	return output;
    }
    
    /**
     * Returns the items of first that are absent from second, keeping their order. For example,
     * "a|b|c|" against "b|" gives [a, c]. split() drops trailing empty strings, so a trailing pipe
     * adds nothing.
     */
    public static ArrayList diffPipeLists(String first, String second) {
    	String[] firstArray = first.split("\\|");
    	String[] secondArray = second.split("\\|");
    	int first_length = firstArray.length;
    	int second_length = secondArray.length;
    	ArrayList result = new ArrayList();
    	
    	for(int i=0; i<first_length; i++){
    		boolean isDifferent = true;
    		for(int j=0; j<second_length; j++){
    			if(firstArray[i].equals(secondArray[j])){
    				isDifferent = false;
    				break;
    			}
    		}
    		if(isDifferent){
    			result.add(firstArray[i]);
    		}
    	}
    	
    	return result;	
    }
}
