/*
 * Guesses the ISO country of a phone number. normalizePhoneNumber reduces the number to digits,
 * decides whether it is international from a leading '+' or the default calling code, and for long
 * international numbers matches its leading digits against CountryCodes. In every other case it
 * returns the default ISO passed in.
 */
package ixrotix.util;

import android.text.TextUtils;

public class PhoneNumberUtil2
{
    public static String stripNonDigits(final String number)
    {
        if (number == null)
            return null;
        final StringBuffer buf = new StringBuffer(number.length());
        for (int i=0; i<number.length(); i++)
        {
            final char c = number.charAt(i);
            // '+' is kept only at index 0: "+12 (34) 56" becomes "+123456", but a '+' after a
            // leading space is dropped. Character.isDigit also accepts non-ASCII digits.
            if (Character.isDigit(c) || (c == '+' && i == 0))
                buf.append(c);
        }
        return buf.toString();
    }

    public static String normalizePhoneNumber(final String number, final String defaultCountryIsoLocal)
    {
        String defaultCountryIso = defaultCountryIsoLocal;

        String defaultAreaCode = CountryCodes.getAreaCode(defaultCountryIso);
        // With an empty area code the lookup below never runs, because every string starts with
        // "", so the default ISO is returned.
        if (defaultAreaCode == null)
            defaultAreaCode = "";

        String num = stripNonDigits(number);
        if (!TextUtils.isEmpty(num))
        {
            boolean isInternational = num.charAt(0) == '+';
            if (isInternational)
                num = num.substring(1);
            else
            {
                final String defaultCountryCode = CountryCodes.getCallingCode(defaultCountryIso);

                if (num.startsWith(defaultCountryCode))
                {
                    isInternational = true;
                    num = num.substring(defaultCountryCode.length());
                }
            }

            if (isInternational && !num.startsWith(defaultAreaCode))
            {
                // greater than 10 digits
                if (num.length() > 10)
                {
                    // The longest prefix is tried first. With 11 or more digits, prefixes of 4, 3,
                    // 2 and then 1 digits are looked up, and "XX" marks no match.
                    String countryIso = CountryCodes.getCountryIso(num.substring(0, 4));
                    if (countryIso == null)
                        countryIso = CountryCodes.getCountryIso(num.substring(0, 3));
                    if (countryIso == null)
                        countryIso = CountryCodes.getCountryIso(num.substring(0, 2));
                    if (countryIso == null)
                        countryIso = CountryCodes.getCountryIso(num.substring(0, 1));
                    if (countryIso == null)
                    {
                        EtpLog.info("PhoneNumberUtil", "WARNING: unable to match " + number + " to a country code");
                        countryIso = "XX";
                    }
                    defaultCountryIso = countryIso;
                }
            }
        }

        return defaultCountryIso;
    }
}
