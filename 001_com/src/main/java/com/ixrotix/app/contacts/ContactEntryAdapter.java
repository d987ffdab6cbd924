/*
 * Array adapter for the phone picker. The base adapter fills text2 with each entry's toString,
 * which is the number, and this class fills text1 with the phone type label, formatted by the
 * contact source for the entry's account type.
 */
package com.ixrotix.app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrotix.app.contacts.model.ContactSource;
import com.ixrotix.app.contacts.model.FieldFormatter;
import com.ixrotix.app.contacts.model.Sources;

import java.util.List;

class ContactEntryAdapter extends ArrayAdapter
{
    private final boolean compactLabels;
    
    private final Sources sources;
    
    public ContactEntryAdapter(Context context, List list, boolean compactLabels)
    {
        super(context, LayoutIds.phoneItem, android.R.id.text2, list);
        
        this.compactLabels = compactLabels;
        
        sources = Sources.getInstance(context);
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);

        ContactEntry entry = (ContactEntry)getItem(position);

        ContactSource source = sources.getSource(entry.accountType, 1);
        
        TextView tv = (TextView)view.findViewById(android.R.id.text1);
        
        // When the source defines no phone kind format, the row falls back to the fixed
        // unknown-label string.
        FieldFormatter format = source.getKind("vnd.ixrotix.cursor.item/phone_v2");

        if (format != null)
        {
            ContentValues values = new ContentValues();

            // data2 carries the numeric phone type and data3 the custom label, the same columns
            // that ContactPickerDialog.readEntries reads.
            values.put("data2", entry.dataType);
            values.put("data3", entry.label);

            // ContactPickerDialog passes its dataOnly flag as compactLabels, so data-only picks
            // use the compact formatter.
            tv.setText((compactLabels ? format.compactFormatter : format.formatter).format(getContext(), values));
        }
        else
        {
            tv.setText(StringIds.unknownLabel);
        }
        
        return view;
    }
}
