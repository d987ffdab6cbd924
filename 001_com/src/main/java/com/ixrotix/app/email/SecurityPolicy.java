package com.ixrotix.app.email;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixrotix.app.email.provider.EmailContent;

/**
 * The device security that the Exchange accounts require, from their security flags: bits 0-4
 * the minimum password length, bits 5-6 the password mode (1 numeric, 2 alphanumeric), bits 7-11
 * the failed unlocks before a wipe, bits 12-22 the screen lock time in seconds. It is enforced
 * through the app's device administrator (EtpAdmin).
 */
public class SecurityPolicy {
    static final String ADMIN_CLASS = "com.ixrotix.app.core.EtpAdmin";
    /** Account flag: sync waits until the device meets the policy. */
    public static final int FLAGS_SECURITY_HOLD = 32;
    private static SecurityPolicy instance;
    private final Context context;
    private Long aggregate;

    private SecurityPolicy(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SecurityPolicy(context);
        }
        return instance;
    }

    public ComponentName getAdminComponent() {
        return new ComponentName(context.getPackageName(), ADMIN_CLASS);
    }

    public synchronized void resetPolicyCache() {
        aggregate = null;
    }

    /** The strictest of each part over all accounts. */
    synchronized long getAggregatePolicy() {
        if (aggregate == null) {
            long length = 0, mode = 0, failed = 0, lock = 0;
            Cursor c = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                    new String[]{"securityFlags"}, null, null, null);
            try {
                while (c != null && c.moveToNext()) {
                    long f = c.getLong(0);
                    length = Math.max(length, f & 31);
                    mode = Math.max(mode, (f >> 5) & 3);
                    failed = min((f >> 7) & 31, failed);
                    lock = min((f >> 12) & 2047, lock);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            aggregate = length | mode << 5 | failed << 7 | lock << 12;
        }
        return aggregate;
    }

    private static long min(long a, long b) {
        return a == 0 ? b : b == 0 ? a : Math.min(a, b);
    }

    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** Whether the device meets the account's policy (an account without one always does). */
    public boolean isActive(EmailContent.Account account) {
        if (account.mSecurityFlags == 0) {
            return true;
        }
        DevicePolicyManager dpm = dpm();
        return dpm.isAdminActive(getAdminComponent()) && dpm.isActivePasswordSufficient();
    }

    /** Hands the aggregate policy to the device administrator; false when it is not active. */
    public boolean setActivePolicies() {
        DevicePolicyManager dpm = dpm();
        ComponentName admin = getAdminComponent();
        if (!dpm.isAdminActive(admin)) {
            return false;
        }
        long p = getAggregatePolicy();
        long mode = (p >> 5) & 3;
        dpm.setPasswordQuality(admin, mode == 2 ? DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                : mode == 1 ? DevicePolicyManager.PASSWORD_QUALITY_NUMERIC : DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        dpm.setPasswordMinimumLength(admin, (int) (p & 31));
        dpm.setMaximumFailedPasswordsForWipe(admin, (int) ((p >> 7) & 31));
        long lock = (p >> 12) & 2047;
        if (lock > 0) {
            dpm.setMaximumTimeToLock(admin, lock * 1000);
        }
        return true;
    }

    /** Lets the held accounts sync again. */
    public void clearHoldFlags() {
        ContentValues values = new ContentValues();
        Cursor c = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                new String[]{"_id", "flags"}, "(flags & " + FLAGS_SECURITY_HOLD + ") != 0", null, null);
        try {
            while (c != null && c.moveToNext()) {
                values.put("flags", c.getInt(1) & ~FLAGS_SECURITY_HOLD);
                context.getContentResolver().update(android.content.ContentUris.withAppendedId(
                        EmailContent.Account.CONTENT_URI, c.getLong(0)), values, null, null);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
