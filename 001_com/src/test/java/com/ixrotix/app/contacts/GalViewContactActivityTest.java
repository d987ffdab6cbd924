package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalViewContactActivityTest {

    @Test
    public void aDirectoryContactIsShownCalledMailedAndSaved() {
        GalContact contact = new GalContact();
        contact.displayName = "Gail Young";
        contact.subtitle = "Buyer, Acme";
        contact.firstName = "Gail";
        contact.lastName = "Young";
        contact.company = "Acme";
        contact.email = "gail@acme.example";
        contact.mobilePhone = "5550111";
        contact.homePhone = "5550222";
        GalViewContactActivity activity = Robolectric.buildActivity(GalViewContactActivity.class,
                new Intent().putExtra("ContactInfo", contact)).setup().get();
        assertEquals("Gail Young", ((TextView) activity.findViewById(ViewIds.contactName)).getText().toString());
        assertEquals("Buyer, Acme", ((TextView) activity.findViewById(ViewIds.contactSubtitle)).getText().toString());

        ListView details = (ListView) activity.findViewById(ViewIds.detailList);
        // mobile, home, e-mail: the empty work phone and office are left out
        assertEquals(3, details.getAdapter().getCount());
        details.layout(0, 0, 480, 800);
        shadowOf(details).populateItems();
        shadowOf(details).performItemClick(0);
        assertEquals("etptel:5550111", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(details).performItemClick(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("ixrotix.intent.action.SENDTO", mail.getAction());
        assertEquals("mailto:gail@acme.example", mail.getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.menuSaveContact));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals("etp.com.android.contacts.action.SHOW_OR_CREATE_CONTACT", save.getAction());
        // with no work phone the mobile number takes the first slot
        assertEquals("5550111", save.getStringExtra("phone"));
        assertEquals(2, save.getIntExtra("phone_type", 0));
        assertEquals("5550222", save.getStringExtra("secondary_phone"));
        assertNull(save.getStringExtra("tertiary_phone"));
        assertEquals("gail@acme.example", save.getStringExtra("email"));
    }
}
