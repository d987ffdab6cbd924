package ixrotix.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.ixrotix.app.contacts.ContactsTestSupport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyStoreTest {

    @Test
    public void policyIsReadWithItsDefault() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        Context context = RuntimeEnvironment.getApplication();
        // PolicyApplier stores a policy set as one batch of inserts.
        ContentValues values = new ContentValues();
        values.put("name", "com.ixrotix.app.launcher.policy.test_pushed");
        values.put("value", "false");
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri).withValues(values).build());
        context.getContentResolver().applyBatch("ixrotix.provider.policy", batch);

        assertEquals("false", PolicyStore.getPolicyWithDefault(context,
                "com.ixrotix.app.launcher.policy.test_pushed", "true"));
        assertEquals("both", PolicyStore.getPolicyWithDefault(context,
                "com.ixrotix.app.launcher.policy.test_absent", "both"));
    }

    @Test
    public void anAbsentPolicyGivesEachCallerItsOwnDefault() {
        Context context = com.ixrotix.service.Workspace.activate();
        // no company set: a title reads "Corporate", the status upload reads ""
        String name = "com.ixrotix.app.policy.test_company_name";
        assertEquals("Corporate", PolicyStore.getPolicyWithDefault(context, name, "Corporate"));
        assertEquals("", PolicyStore.getPolicyWithDefault(context, name, ""));
        assertEquals(null, PolicyStore.getPolicy(context, name));
    }
}
