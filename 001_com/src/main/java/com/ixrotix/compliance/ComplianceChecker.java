package com.ixrotix.compliance;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.ixrotix.app.email.SecurityPolicy;

/**
 * Whether the device complies with the mail security policy: the app's device administrator is
 * active and the current screen lock meets its password requirements.
 */
public final class ComplianceChecker {
    private ComplianceChecker() {
    }

    public static boolean checkCompliance(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(SecurityPolicy.getInstance(context).getAdminComponent())
                && dpm.isActivePasswordSufficient();
    }
}
