package com.ixrotix.app.core.activation;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotix.app.contacts.ContactsTestSupport;
import com.ixrotix.app.core.ViewIds;
import com.ixrotix.app.core.screenlock.ChangeScreenLockActivity;

import ixrotix.data.PolicyStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockTypeTest {
    /** A numeric password policy leaves only the PIN and the password among the offered lock types. */
    @Test
    public void numericPolicyOffersPinAndPasswordOnly() throws Exception {
        // an activated, unlocked workspace whose policy asks for a numeric password (quality 0x20000)
        com.ixrotix.service.Workspace.activate();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("name", "com.ixrotix.app.launcher.policy.minimum_password_quality");
        values.put("value", "131072");
        context.getContentResolver().insert(PolicyStore.policyUri, values);

        ChangeScreenLockActivity activity = Robolectric.buildActivity(ChangeScreenLockActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup list = (ViewGroup) activity.findViewById(ViewIds.lockTypeList);
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(ViewIds.lockTypeLabel);
            if (label != null) offered.add(list.getChildAt(i).getId() + ":" + label.getText());
        }
        assertEquals("[2:PIN, 3:Password]", offered.toString());
    }
}
