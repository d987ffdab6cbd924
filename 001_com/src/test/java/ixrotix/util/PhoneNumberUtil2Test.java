package ixrotix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The country of a phone number, from its calling code (CountryCodes). */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberUtil2Test {
    @Test
    public void internationalNumberTakesTheCountryOfItsCallingCode() {
        assertEquals("GB", PhoneNumberUtil2.normalizePhoneNumber("+44 20 7946 0958", "US"));
        // the home calling code without "+" still counts as international
        assertEquals("DE", PhoneNumberUtil2.normalizePhoneNumber("1-49 30 1234 5678", "US"));
    }

    @Test
    public void nationalNumberKeepsTheDefaultCountry() {
        assertEquals("GB", PhoneNumberUtil2.normalizePhoneNumber("020 7946 0958", "GB"));
    }
}
