package ixrotix.util;

// This utility class contains helper methods for identifying printable chars
public class PrintableChecks {
    // Does a char sequence consist entirely of printable characters?
    public static boolean isPrintable(CharSequence sequence) {
        // Loop through each char of the string
        for (int n = 0, length = sequence.length(); n < length; n++) {
            // If it isn't printable, then the whole string isn't printable
            if (isPrintableChar(sequence.charAt(n)) == false) return false;
        }
        // All the chars were printable
        return true;
    }

    // Is a char printable?
    public static boolean isPrintableChar(char c) {
        // Is this character in the printable range of chars?
        if (c >= ' ' && c <= '~') return true;

        // Carriage return and newline are printable characters
        if (c == '\r' || c == '\n') return true;

        // Other characters are not printable
        return false;
    }
}
