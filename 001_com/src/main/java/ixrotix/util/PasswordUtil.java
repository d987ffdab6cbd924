/*
 * Checks a password against stored policy values and reports failures as a bit mask.
 * getInvalidReasonMessage turns each bit into a message: 1 digit, 2 letter, 4 symbol, 16 too
 * short, 32 sequential, 64 repeating, 128 too few distinct, 1024 expired, 2048 lowercase, 4096
 * uppercase. validatePassword is the entry point. When the stored minimum quality is above zero,
 * it ORs in the pattern check plus either the complexity check or the quality check, then adds
 * length and expiry. Policy strings are read on each call and parsed, so non-numeric values throw
 * NumberFormatException.
 */
package ixrotix.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;

import com.ixrotix.EtpStrings;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordUtil {

    /**
     * Returns 0 unless the minimum quality is at least 327680. A positive min_complex_pass_chars
     * counts which of four character classes are present; a value of zero only requires a digit
     * and a letter.
     */
    public static int checkComplexity(Context context, String str) {
        int errorCode = 0;

        String policy = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.minimum_password_quality");
        int minimumPasswordQuality = policy != null ? Integer.parseInt(policy) : 0;

        if (minimumPasswordQuality >= 327680) {
            String p1 = PolicyStore.getPolicy(context, "password.min_complex_pass_chars");
            int minComplexPassChars = p1 != null ? Integer.parseInt(p1) : 0;
            // minComplexPassChars = 0: disable strict complexity mode
            // minComplexPassChars >= 1: enable strict complexity mode
            if (minComplexPassChars > 0) {
                // The index order (lowercase, uppercase, digit, special) also decides which
                // missing classes are reported first.
                int[] errorFlags = new int[] { 0, 0, 0, 0 }; // 1 = character class present
                if (hasSpecialCharacter(str)) errorFlags[3] = 1;
                if (hasDigit(str)) errorFlags[2] = 1;
                if (hasUppercase(str)) errorFlags[1] = 1;
                if (hasLowercase(str)) errorFlags[0] = 1;

                int numErrors = 0;
                // numErrors ends up holding the number of classes present, from 0 to 4.
                for (int i : errorFlags) numErrors += i;

                // Example: 3 classes required and "abc" gives n=2. Uppercase is absent, so n
                // becomes 1 and 4096 is set. Digit is absent, so n becomes 0 and 1 is set. Special
                // is absent, so n becomes -1 and the loop stops, returning 4097.
                if (numErrors < minComplexPassChars) {
                    int n = minComplexPassChars - numErrors;
                    for (int i = 0; i <= 3; i++) {
                        if (errorFlags[i] == 0) {
                            n--;
                            if (n < 0) {
                                break;
                            }
                            int k = i + 1;
                            switch (k) {
                                case 1:
                                    errorCode |= 2048;
                                    break;
                                case 2:
                                    errorCode |= 4096;
                                    break;
                                case 3:
                                    errorCode |= 1;
                                    break;
                                case 4:
                                    errorCode |= 4;
                                    break;
                            }
                        }
                    }
                }
            }
            else if (minComplexPassChars == 0) {
                boolean hasDigit = hasDigit(str);
                boolean hasLetter = hasLetter(str);
                if (!hasDigit || !hasLetter) {
                    if (!hasDigit) errorCode |= 1;
                    if (!hasLetter) errorCode |= 2;
                }
            }
        }
        return errorCode;
    }

    public static int checkMinimumLength(Context context, String str) {
        int errorCode = 0;
        String p = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.password_minimum_length");
        int passwordMinimumLength = p != null ? Integer.parseInt(p) : 0;
        // Example: minimum length 8 and "abc123" gives 16. With no length policy the minimum is 0
        // and nothing is reported.
        if (str.length() < passwordMinimumLength) errorCode = 16;
        return errorCode;
    }

    public static int checkPasswordQuality(Context context, String str) {
        int errorCode = 0;
        String policy = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.minimum_password_quality");
        int minimumPasswordQuality = policy != null ? Integer.parseInt(policy) : 0;
        // A digit is required at quality 131072 and from 327680 up, but not at 262144, where only
        // the letter check below applies.
        if (!hasDigit(str) && (minimumPasswordQuality == 131072 || minimumPasswordQuality >= 327680)) {
            errorCode = 1;
        }
        if (minimumPasswordQuality >= 262144 && !hasLetter(str)) errorCode |= 2;
        if (minimumPasswordQuality >= 393216 && !hasSpecialCharacter(str)) errorCode |= 4;
        return errorCode;
    }

    public static int checkPasswordExpiry(Context context) {
        int errorCode = 0;
        // The stored time is epoch milliseconds kept as a string. The default "0" means no update
        // was recorded.
        long passwordLastUpdateTime = Long.valueOf(SettingsStore.getString(context, "com.ixrotix.app.launcher.settings.local.password_last_update_time", "0"));
        long current = System.currentTimeMillis() - passwordLastUpdateTime;
        long passwordExpiration = Long.valueOf(PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.password_expiration", "0"));
        // No error only when an update time is recorded and the expiration is either unset (≤0) or
        // not yet passed. Example: expiration 86400000 with 90000000 ms elapsed returns 1024, and
        // so does a missing update time.
        if (passwordLastUpdateTime != 0 && (passwordExpiration <= 0 || passwordExpiration >= current)) {
            return errorCode;
        }
        return errorCode | 1024;
    }

    public static int getCharacterClassFlags(String password) {
        int flags = 0;
        // null or "" gives 0. The bits are 8 special, 4 digit, 2 uppercase, 1 lowercase, which is
        // the layout isPasswordQualitySufficient tests with masks 3, 4 and 8.
        if (!TextUtils.isEmpty(password)) {
            if (hasSpecialCharacter(password)) flags = 0 | 8;
            if (hasDigit(password))flags |= 4;
            if (hasUppercase(password)) flags |= 2;
            if (hasLowercase(password)) flags |= 1;
        }
        return flags;
    }

    public static int checkPatternFlags(Context context, String str) {
        // matches() needs the whole string to be one digit repeated at least twice: "1111"
        // matches, but "7" and "11a" do not.
        boolean repeat = Pattern.compile("(([0-9])\\2+)").matcher(str).matches();

        // Each check returns on its first hit, so the result holds at most one of 64, 32 or 128.
        if (repeat) return 64;

        if (str.equals("qwerty")) return 32;

        // s is half the length rounded down. Example: "aabbaa" has s=3 but only 2 distinct
        // characters, so it returns 128.
        int s = str.toCharArray().length / 2;
        char[] charArray = str.toCharArray();
        ArrayList<Character> m = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < charArray.length; i++) {
            if (!m.contains(charArray[i])) {
                n++;
                m.add(Character.valueOf(charArray[i]));
            }
        }
        if (n < s) return 128;

        int llpsk = 1, mmpsk = 1;
        int[] ppppsk = new int[str.length()];
        try {
            // only purely numeric passwords are checked for ascending or descending runs
            Integer.parseInt(str);
            // Integer.parseInt also rejects "" and digit strings outside int range, so those
            // return 0 without any run check.
            for (int k = 0; k < str.length(); k++) ppppsk[k] = str.charAt(k);
            for (int k = 0; k < str.length() - 1; k++) {
                int v = ppppsk[k + 1] - ppppsk[k];
                // llpsk starts at 1 and gains one for each +1 step between neighbours. It reaches
                // the length only when every step is +1: "3456" returns 32, while "1235" reaches 3
                // of 4 and passes.
                if (v == 1) llpsk++;
                if (llpsk == str.length()) return 32;
            }
            for (int k = 0; k < str.length() - 1; k++) {
                int v = ppppsk[k + 1] - ppppsk[k];
                // The same count for -1 steps, so "9876" returns 32.
                if (v == -1) mmpsk++;
                if (mmpsk == str.length()) return 32;
            }
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds messages in bit order and joins them with newlines, with no trailing newline. A reason
     * of 0 gives "". Bit 16 formats its message with the current minimum length.
     */
    public static String getInvalidReasonMessage(Context context, int reason) {
        String message = "";
        List<String> rss = new ArrayList<>();

        if ((reason & 1) != 0) rss.add(context.getString(EtpStrings.password_needs_digit));
        if ((reason & 2) != 0) rss.add(context.getString(EtpStrings.password_needs_letter));
        if ((reason & 4) != 0) rss.add(context.getString(EtpStrings.password_needs_symbol));
        if ((reason & 8) != 0) rss.add(context.getString(EtpStrings.password_not_complex));
        if ((reason & 16) != 0) rss.add(context.getString(EtpStrings.password_too_short, getPasswordMinimumLength(context)));
        if ((reason & 32) != 0) rss.add(context.getString(EtpStrings.password_sequential));
        if ((reason & 64) != 0) rss.add(context.getString(EtpStrings.password_repeating));
        if ((reason & 128) != 0) rss.add(context.getString(EtpStrings.password_too_few_distinct));
        if ((reason & 512) != 0) rss.add(context.getString(EtpStrings.password_rejected));
        if ((reason & 1024) != 0) rss.add(context.getString(EtpStrings.password_expired));
        if ((reason & 2048) != 0) rss.add(context.getString(EtpStrings.password_needs_lowercase));
        if ((reason & 4096) != 0) rss.add(context.getString(EtpStrings.password_needs_uppercase));

        for (int i = 0; i < rss.size(); i++) {
            String rs = rss.get(i);
            message += rs;
            if (i != rss.size() - 1) {
                message += "\n";
            }
        }
        return message;
    }

    public static boolean hasSpecialCharacter(String str) {
        boolean hasSpecial = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Any character outside ASCII digits and letters counts, including space and accented
            // letters such as 'é'.
            if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
                hasSpecial = true;
                break;
            }
        }
        return hasSpecial;
    }

    public static boolean hasDigit(String str) {
        boolean hasDigit = false;
        for (int i = 0; i < str.length(); i++) {
            // Only ASCII '0' to '9' count as digits.
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                hasDigit = true;
                break;
            }
        }
        return hasDigit;
    }

    public static boolean hasLetter(String str) {
        return hasUppercase(str) || hasLowercase(str);
    }

    private static boolean hasUppercase(String str) {
        boolean hasUppercase = false;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') {
                hasUppercase = true;
                break;
            }
        }
        return hasUppercase;
    }

    private static boolean hasLowercase(String str) {
        boolean hasLowercase = false;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= 'a' && str.charAt(i) <= 'z') {
                hasLowercase = true;
                break;
            }
        }
        return hasLowercase;
    }

    /**
     * If a password is required and the current one has expired, asks for a new screen lock.
     */
    public static boolean enforcePasswordRequirements(Context context) {
        // checkPasswordExpiry also flags a missing update time. So with a nonzero minimum quality
        // and no stored time, this launches the screen lock change.
        boolean has = checkPasswordExpiry(context) != 0;
        int q = getPasswordMinimumQuality(context);
        if (q != 0 && has) {
            EtpCoreUtil.launchChangeScreenLock(context, true);
            return true;
        }
        return false;
    }

    /**
     * Example: quality 327680, setting not "Mixed", trivial_password "false", minimum length 6,
     * password "1234". That gives 32 from the pattern check, 2 from the quality check and 16 from
     * length, so 50, plus 1024 if expired.
     */
    public static int validatePassword(Context context, String password, boolean justForCheck) {
        int bitMask = 0;
        EtpLog.info("PasswordUtil", "checkPasswordValidity");
        // A quality of 0, or no quality policy, skips the pattern, complexity and quality checks.
        boolean passwordEnabled = getPasswordMinimumQuality(context) > 0;
        EtpLog.info("PasswordUtil", "passwordEnabled: " + passwordEnabled);
        if (passwordEnabled) {
            // Pattern checks run only when the trivial_password policy holds something other than
            // "true".
            if (isTrivialPasswordBlocked(context)) {
                bitMask |= checkPatternFlags(context, password);
            }

            // Here complexity is checked only from quality 327680 up. In the other branch,
            // checkPasswordQuality handles every quality level.
            if (isExchangePolicy(context)) {
                EtpLog.info("PasswordUtil", "use exchange");
                if (requiresComplexPassword(context)) {
                    bitMask |= checkComplexity(context, password);
                }
            } else {
                EtpLog.info("PasswordUtil", "use divide");
                bitMask |= checkPasswordQuality(context, password);
            }
        }

        // the minimum length applies when a password is required, entered, or justForCheck is set
        if (passwordEnabled ||
                password.length() != 0 ||
                justForCheck) {
            bitMask |= checkMinimumLength(context, password);
        }

        // Expiry ignores the password and depends only on the stored update time, so justForCheck
        // callers get only the bits that depend on the password.
        if (!justForCheck) {
            bitMask |= checkPasswordExpiry(context);
        }

        EtpLog.info("PasswordUtil", "checkPasswordValidity: invalid reason=" + bitMask);
        return bitMask;
    }

    public static boolean isExchangePolicy(Context context) {
        String p = SettingsStore.getString(context, "com.ixrotix.app.policy.from", "");
        return p.equals("Mixed");
    }

    public static int getPasswordMinimumQuality(Context context) {
        String s = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.minimum_password_quality");
        int q = s != null ? Integer.parseInt(s) : 0;
        return q;
    }

    public static int getPasswordMinimumLength(Context context) {
        int q = 0;
        String policy = PolicyStore.getPolicy(context, "com.ixrotix.app.launcher.policy.password_minimum_length");
        if (policy != null) {
            q = Integer.parseInt(policy);
        }
        return q;
    }

    public static boolean isTrivialPasswordBlocked(Context context) {
        // The default "true" means that with no policy stored, trivial passwords are not blocked.
        return !PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.launcher.policy.trivial_password", "true").equals("true");
    }

    public static boolean requiresComplexPassword(Context context) {
        return getPasswordMinimumQuality(context) >= 327680;
    }

    /**
     * currentPasswordQuality uses the getCharacterClassFlags bit layout, plus 0x400, which is
     * tested in Mixed mode. A negative current value returns false; a negative policy value leaves
     * the result true.
     */
    public static boolean isPasswordQualitySufficient(Context context, int currentPasswordQuality, int policyQuality) {
        boolean qualitySufficient = true;
        EtpLog.debug("PasswordUtil", "isCurrentPasswordQualityEnough: " + currentPasswordQuality);
        if (currentPasswordQuality < 0) {
            EtpLog.debug("PasswordUtil", "Current Password Quality is Invalid");
            return false;
        }
        else if (policyQuality < 0) {
            EtpLog.debug("PasswordUtil", "Policy Password Quality is Invalid");
        }
        else if (isExchangePolicy(context)) {
            EtpLog.debug("PasswordUtil", "exchange policy");
            if (policyQuality == 0) {
                qualitySufficient = true;
            } else if ((currentPasswordQuality & 0x400) > 0) {
                EtpLog.debug("PasswordUtil", "no pattern lock for quality > unspecfied");
                qualitySufficient = false;
            } else {
                if (policyQuality < 327680) {
                    // Below 327680 any single class bit is enough, e.g. 4 for digits only. A
                    // current value of 0 fails.
                    int setbitsCnt = Integer.bitCount(currentPasswordQuality);
                    qualitySufficient = setbitsCnt >= 1;
                } else {
                    EtpLog.debug("PasswordUtil", "aplha_numberpic required");

                    String p = PolicyStore.getPolicy(context, "password.min_complex_pass_chars");
                    // minimum characters classes required
                    int requirePassChars = p != null ? Integer.parseInt(p) : 0;
                    EtpLog.debug("PasswordUtil", "requirePassGroups: " + requirePassChars);
                    if (requirePassChars == 0) {
                        // Needs a letter bit (1 or 2) and the digit bit 4: 5 passes, 3 fails.
                        qualitySufficient = (currentPasswordQuality & 3) > 0 && (currentPasswordQuality & 4) > 0;
                    } else {
                        EtpLog.debug("PasswordUtil", "Integer.bitCount(currentPasswordQuality):" + Integer.bitCount(currentPasswordQuality));
                        // Counts the classes present: 11 (special, uppercase, lowercase) meets a
                        // requirement of 3.
                        qualitySufficient = Integer.bitCount(currentPasswordQuality) >= requirePassChars;
                    }
                }
            }
        } else {
            EtpLog.debug("PasswordUtil", "divide policy");

            // Outside Mixed mode, the policy must equal one of these DevicePolicyManager constants
            // exactly. Any other nonzero value falls to the final else and returns false.
            if (policyQuality == 0) {
                qualitySufficient = true;
            } else if (policyQuality == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
                int setbitsCnt = Integer.bitCount(currentPasswordQuality);
                qualitySufficient = setbitsCnt >= 1;
            } else if (policyQuality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC) {
                qualitySufficient = (currentPasswordQuality & 4) > 0;
            } else if (policyQuality == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
                qualitySufficient = (currentPasswordQuality & 3) > 0;
            } else if (policyQuality == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC) {
                qualitySufficient = (currentPasswordQuality & 3) > 0 && (currentPasswordQuality & 4) > 0;
            } else if (policyQuality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
                // Only the special-character bit 8 is checked at this level.
                qualitySufficient = (currentPasswordQuality & 8) > 0;
            }
            else {
                qualitySufficient = false;
            }
        }
        return qualitySufficient;
    }
}
