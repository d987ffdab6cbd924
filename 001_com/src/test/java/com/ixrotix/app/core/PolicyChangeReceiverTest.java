package com.ixrotix.app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrotix.policy.PolicyExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The policy receiver switches the compliance wipes on and off by its extras, and only those given. */
@RunWith(RobolectricTestRunner.class)
public class PolicyChangeReceiverTest {

    @Test
    public void setsOnlyTheWipeSkipsThatAreGiven() {
        PolicyExecutor.skipIMEWipe = true;
        PolicyExecutor.skipBlacklistAppWipe = false;
        Intent intent = new Intent("com.ixrotix.policy.POLICY_CHANGED");
        intent.putExtra("skipIMEWipe", false);
        intent.putExtra("skipWhitelistAppWipe", true);

        new PolicyChangeReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);

        assertFalse(PolicyExecutor.skipIMEWipe);
        assertTrue(PolicyExecutor.skipWhitelistAppWipe);
        assertFalse(PolicyExecutor.skipBlacklistAppWipe);
    }
}
