package ixrotix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Countries by ISO 3166 code, display name (in the device's language) and calling code, from
 * libphonenumber's region data.
 */
public class CountryCodes {
    private static final String UNKNOWN_REGION = "ZZ";

    private static PhoneNumberUtil util() {
        return PhoneNumberUtil.getInstance();
    }

    /** The SIM's, else the network's country (upper-case ISO), or null when the device has neither. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String iso = tm.getSimCountryIso();
            if (iso == null || iso.length() != 2) iso = tm.getNetworkCountryIso();
            if (iso != null && iso.length() == 2) return iso.toUpperCase(Locale.US);
        }
        return null;
    }

    /** getCountryCode, else the country of the device's locale. */
    public static String getDefaultCountry(Context context) {
        String iso = getCountryCode(context);
        if (iso != null) return iso;
        String country = Locale.getDefault().getCountry();
        return country == null || country.length() == 0 ? null : country;
    }

    /** The calling code of a country without "+", e.g. "44" for GB, or "" for an unknown country. */
    public static String getCallingCode(String countryIso) {
        int code = countryIso == null ? 0 : util().getCountryCodeForRegion(countryIso.toUpperCase(Locale.US));
        return code == 0 ? "" : String.valueOf(code);
    }

    public static String getDialingCode(String countryIso) {
        return getCallingCode(countryIso);
    }

    /** The main country of a calling code such as "44", or null when no country has it. */
    public static String getCountryIso(String callingCode) {
        try {
            String region = util().getRegionCodeForCountryCode(Integer.parseInt(callingCode));
            return UNKNOWN_REGION.equals(region) ? null : region;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The national trunk prefix dialled before an area code, e.g. "0" for GB; null when none. */
    public static String getAreaCode(String countryIso) {
        return countryIso == null ? null : util().getNddPrefixForRegion(countryIso.toUpperCase(Locale.US), true);
    }

    public static String[] getCountryNames(Context context) {
        List<String> names = new ArrayList<String>();
        for (String region : util().getSupportedRegions()) {
            names.add(displayName(context, region));
        }
        return names.toArray(new String[names.size()]);
    }

    public static String getCountryName(Context context, String countryIso) {
        if (countryIso == null || !util().getSupportedRegions().contains(countryIso.toUpperCase(Locale.US))) return null;
        return displayName(context, countryIso.toUpperCase(Locale.US));
    }

    public static String getCountryCodeByName(Context context, String name) {
        if (name == null) return null;
        for (String region : util().getSupportedRegions()) {
            if (name.equals(displayName(context, region))) return region;
        }
        return null;
    }

    public static String getCountryIso(Context context, String name) {
        return getCountryCodeByName(context, name);
    }

    /** Names are made in the current language on each call, so a locale change leaves no list to drop. */
    public static void resetCountryNames(Context context) {
    }

    private static String displayName(Context context, String region) {
        Locale locale = context.getResources().getConfiguration().locale;
        return new Locale("", region).getDisplayCountry(locale == null ? Locale.getDefault() : locale);
    }
}
