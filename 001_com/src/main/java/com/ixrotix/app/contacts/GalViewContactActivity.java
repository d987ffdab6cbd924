/*
 * Shows a directory contact passed in through the "ContactInfo" intent extra, and lets the user
 * dial, mail, or save it to the device contacts. onCreate reads the contact and sets up the list
 * and photo views. onResume attaches or refreshes the ContactAdapter and fills the name header.
 * Taps, the call key and menu items each turn the selected GalListItem or the contact fields into
 * an Intent. When the extra is missing or of another type, contact stays null: the header is left
 * blank and the photo gets no click listener.
 */
package com.ixrotix.app.contacts;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import ixrotix.app.Activity;
import ixrotix.util.EtpLog;

import java.util.ArrayList;

public class GalViewContactActivity extends  Activity implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener {

    protected LayoutInflater layoutInflater;
    protected Uri contactUri;
    protected Uri contentUri = null;
    protected ArrayList selectedItems = new ArrayList();
    private GalContact contact = null;
    private ListView listView;
    private View emptyView;
    private ContactAdapter adapter;

    View.OnClickListener clickListener = new ContactClickListener(this);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getContentResolver().delete(contactUri, null, null);
        finish();
    }

    /**
     * Runs before onResume, so listView and emptyView are already set when the adapter is attached
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Object obj;
            obj = extras.get("ContactInfo");
            // Only a GalContact is accepted; any other object under this key leaves contact null.
            if (obj != null && obj instanceof GalContact) {
                try {
                    this.contact = (GalContact)obj;
                }
                catch (Exception e) {
                    EtpLog.error("ViewContact", "Error loading contact info: " + e.toString());
                    e.printStackTrace();
                    this.contact = null;
                }

            }
        }

        layoutInflater = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE));

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.galViewContact);

        listView = (ListView)findViewById(ViewIds.detailList);
        listView.setOnCreateContextMenuListener(this);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(0);

        emptyView = findViewById(android.R.id.empty);

        // With no contact, the photo view is left without a click listener.
        if (contact != null) {
            ImageView photo = (ImageView)findViewById(ViewIds.contactPhoto);
            photo.setOnClickListener(new PhotoClickListener(this));

        }
    }

    /**
     * The adapter is built on the first resume and only given the contact again on later resumes,
     * so the list keeps its adapter across pause and resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adapter == null) {
            adapter = new ContactAdapter(this, this.contact);
            listView.setAdapter(adapter);
        }
        else {
            adapter.setContact(this.contact);
        }

        listView.setEmptyView(emptyView);

        bindContactHeader();
    }

    /**
     * Writes the display name, and the subtitle only when it is non-null; otherwise the subtitle
     * view keeps whatever text it already has.
     */
    private void bindContactHeader() {
        if (contact == null)
            return;

        TextView nameText = null;
        nameText = (TextView)findViewById(ViewIds.contactName);

        nameText.setText(contact.displayName);

        if (contact.subtitle != null) {
            nameText = (TextView) findViewById(ViewIds.contactSubtitle);
            nameText.setText(contact.subtitle);
        }

    }

    /**
     * Expects contact to be non-null, since its fields are read without a check; this is reached
     * from the save-contact menu item. Empty or null text fields are left out of the intent, and
     * the three phone numbers fill the phone slots in order.
     */
    public void saveToContacts() {
        Uri uri = Uri.fromParts("mailto", "", null);

        final Intent intent = new Intent(
                "etp.com.android.contacts.action.SHOW_OR_CREATE_CONTACT", uri);
        intent.putExtra("etp.com.android.contacts.action.CREATE_DESCRIPTION", contact.displayName);

        putIfNotEmpty(intent, "email", contact.email);

        putIfNotEmpty(intent, "first_name", contact.firstName);
        putIfNotEmpty(intent, "last_name", contact.lastName);

        putIfNotEmpty(intent, "company", contact.company);
        putIfNotEmpty(intent, "job_title", contact.jobTitle);
        // Counts how many phone slots are used so far; each putPhoneExtra call returns the updated
        // count for the next one.
        int nextIndex = 0;

        // Example: with an empty work phone and a mobile number, the work call returns 0, the
        // mobile goes into "phone" with TYPE_MOBILE and returns 1, and a home number then goes
        // into "secondary_phone".
        nextIndex = putPhoneExtra(intent, contact.workPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, nextIndex);
        nextIndex = putPhoneExtra(intent, contact.mobilePhone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, nextIndex);
        nextIndex = putPhoneExtra(intent, contact.homePhone, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, nextIndex);

        if (contact.company != null)
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.company);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    private void putIfNotEmpty(Intent intent, String name, String value) {
        if (value != null && value.length() > 0) {
            intent.putExtra(name, value);
        }
    }

    /**
     * Put one of the phone extras. Returns the next index.
     */
    private int putPhoneExtra(Intent intent, String value, int type,
                              int index) {
        if (value != null && value.length() != 0) {
            String prefix;
            String keyType;
            // Indexes 0, 1 and 2 select the first, second and third slot, each with its own number
            // key and type key.
            switch (index) {
                case 0: {
                    prefix = "phone";
                    keyType = "phone_type";
                    break;
                }

                case 1: {
                    prefix = "secondary_phone";
                    keyType = "secondary_phone_type";
                    break;
                }

                case 2: {
                    prefix = "tertiary_phone";
                    keyType = "tertiary_phone_type";
                    break;
                }

                default: {
                    prefix = "phone";
                    keyType = "phone_type";
                    break;
                }
            }

            intent.putExtra(prefix, value);
            intent.putExtra(keyType, type);
            index++;
        }

        return index;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.galViewContact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuSaveContact) {
            saveToContacts();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only item id 4 is handled here; it starts the intent carried by the menu item. Every other
     * id goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 4: {
                startActivity(item.getIntent());
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // If a call is already in progress, the break leaves the switch and the key goes to
            // the superclass handler.
            case KeyEvent.KEYCODE_CALL: {
                try {
                    TelecomManager phone = (TelecomManager) getSystemService(TELECOM_SERVICE);

                    if (phone != null && phone.isInCall()) {
                        break;
                    }
                }
                catch (SecurityException e) {
                    // Telephony state unknown; handle the key anyway.
                }

                // This uses the keyboard or trackball selection, not a touch, so with nothing
                // selected the method returns false and the key is not consumed.
                int pos = listView.getSelectedItemPosition();
                if (pos != ListView.INVALID_POSITION) {

                    GalListItem li = (GalListItem) adapter.getItem(pos);
                    if (li != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("etptel:" + li.value));
                        startActivity(intent);

                        return true;
                    }
                }

                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Item types 0 and 3 open the value as a number to dial, type 1 opens it as an address to
     * mail, and any other type starts nothing. A missing handler activity is only logged, so the
     * screen stays open.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        if (adapter != null) {
            GalListItem li = (GalListItem) adapter.getItem(i);
            if (li != null) {
                Intent intent = null;

                switch (li.type) {

                    case 0:
                    case 3: {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("etptel:" + li.value));
                        break;
                    }
                    case 1: {
                        intent = new Intent("ixrotix.intent.action.SENDTO");
                        intent.setData(Uri.parse("mailto:" + li.value));
                        break;
                    }
                    default:
                        break;
                }

                if (intent != null) {
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        EtpLog.error("ViewContact", "No activity found for intent: " + intent);
                    }
                }

            }
        }

    }
}
