package com.ixrotix.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.PolicyApplier;

import ixrotix.data.PolicyStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtpPolicyProviderTest {

    private static ContentValues policy(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        return values;
    }

    @Test
    public void aBatchIsStoredWhenTheKeyCameAfterTheProviderStarted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EtpCoreService.clearCachedState();
        assertEquals("d", PolicyStore.getPolicyWithDefault(context, "com.ixrotix.test.policy.early", "d"));

        EtpSettingsProviderTest.unlockedApp();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri)
                .withValues(policy("com.ixrotix.test.policy.batch", "on")).build());
        context.getContentResolver().applyBatch("ixrotix.provider.policy", batch);
        assertEquals("on", PolicyStore.getPolicyWithDefault(context, "com.ixrotix.test.policy.batch", "off"));
    }

    @Test
    public void aPolicyIsFoundByItsId() {
        ContentResolver resolver = EtpSettingsProviderTest.unlockedApp().getContentResolver();
        Uri row = resolver.insert(PolicyStore.policyUri, policy("com.ixrotix.test.policy.by_id", "5"));
        Cursor c = resolver.query(row, new String[] {"name", "value"}, null, null, null);
        c.moveToFirst();
        assertEquals("com.ixrotix.test.policy.by_id=5", c.getString(0) + "=" + c.getString(1));
        c.close();
    }

    @Test
    public void deletedPoliciesStayDeletedWhenABackupHoldsThem() {
        Context context = EtpSettingsProviderTest.unlockedApp();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(PolicyStore.policyUri, null, null); // start from no policies
        resolver.insert(PolicyStore.policyUri, policy("com.ixrotix.test.policy.old", "on"));
        // the copy that the provider takes three minutes after a policy change
        PolicyDatabaseHelper.getBackupInstance(context).getWritableDatabase()
                .insert("policies", null, policy("com.ixrotix.test.policy.old", "on"));

        PolicyApplier.deleteServerPolicies(context); // as an incoming Exchange policy does
        assertEquals("off", PolicyStore.getPolicyWithDefault(context, "com.ixrotix.test.policy.old", "off"));
    }
}
