package com.ixrotix.app.contacts.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The label formats of one kind of contact data: formatter gives the full type label of a row
 * (data2 type, data3 custom label), compactFormatter a short one.
 */
public class FieldFormatter {

    /** Turns the values of a data row into its label. */
    public interface Format {
        CharSequence format(Context context, ContentValues values);
    }

    public final Format formatter;
    public final Format compactFormatter;

    FieldFormatter(Format formatter, Format compactFormatter) {
        this.formatter = formatter;
        this.compactFormatter = compactFormatter;
    }

    /** The phone kind: "Work", "Mobile", ... or the custom label, and its first letter. */
    static FieldFormatter phone() {
        final Format full = new Format() {
            @Override
            public CharSequence format(Context context, ContentValues values) {
                Integer type = values.getAsInteger("data2");
                return Phone.getTypeLabel(context.getResources(), type == null ? Phone.TYPE_OTHER : type,
                        values.getAsString("data3"));
            }
        };
        Format compact = new Format() {
            @Override
            public CharSequence format(Context context, ContentValues values) {
                CharSequence label = full.format(context, values);
                return label.length() == 0 ? label : label.subSequence(0, 1);
            }
        };
        return new FieldFormatter(full, compact);
    }
}
