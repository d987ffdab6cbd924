package com.ixrotix.app.contacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The detail lines of a GAL contact: its phones, e-mail and office, empty values left out.
 */
class ContactAdapter extends BaseAdapter {

    private final GalViewContactActivity activity;
    private final ArrayList<GalListItem> items = new ArrayList<GalListItem>();

    ContactAdapter(GalViewContactActivity activity, GalContact contact) {
        this.activity = activity;
        setContact(contact);
    }

    void setContact(GalContact contact) {
        items.clear();
        if (contact != null) {
            add(0, activity.getString(Phone.getTypeLabelResource(Phone.TYPE_WORK)), contact.workPhone);
            add(3, activity.getString(Phone.getTypeLabelResource(Phone.TYPE_MOBILE)), contact.mobilePhone);
            add(3, activity.getString(Phone.getTypeLabelResource(Phone.TYPE_HOME)), contact.homePhone);
            add(1, activity.getString(Email.getTypeLabelResource(Email.TYPE_WORK)), contact.email);
            add(2, "", contact.office);
        }
        notifyDataSetChanged();
    }

    private void add(int type, CharSequence label, String value) {
        if (value != null && value.length() > 0) {
            items.add(new GalListItem(type, label, value));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        GalListItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.value);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.label);
        view.setTag(item);
        return view;
    }
}
