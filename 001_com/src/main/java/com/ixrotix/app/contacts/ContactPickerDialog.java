/*
 * Shows a contact's phone numbers, read from a cursor, as a pick list after merging numbers that
 * compare equal. Picking a row can first mark it as super primary in the data provider. It then
 * either returns the number as data or selects the account and uses the number. With exactly one
 * entry, show() picks it at once without a dialog. The cursor belongs to this object: it is closed
 * on dismiss, or right after the automatic pick.
 */
package com.ixrotix.app.contacts;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import ixrotix.provider.ContactData;

import java.util.ArrayList;

public class ContactPickerDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener
{
    Context context;

    private boolean dataOnly;

    private Cursor cursor;              // Cursor, для которого построен диалог

    private int accountId;

    private ArrayList entries;

    private ListAdapter adapter;

    private AlertDialog dialog;

    private boolean superPrimaryChecked = false;

    public ContactPickerDialog(Context context, Cursor cursor, boolean _dataOnly, int _accountId)
    {
        this.context = context;
        this.dataOnly = _dataOnly;
        this.cursor = cursor;

        this.accountId = _accountId;

        // Объединяем список, построенный из Cursor'а, в нормальный массив, удаляя дубли

        entries = readEntries(cursor);

        // Deduplicates in place before the adapter is built, so the adapter and onClick index the
        // same merged list.
        EntryDeduplicator.mergeDuplicates(entries);

        // Строим диалог

        adapter = new ContactEntryAdapter(this.context, entries, this.dataOnly);

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View frame = inflater.inflate(LayoutIds.setPrimaryFrame, null);
        ((CheckBox)frame.findViewById(ViewIds.setPrimaryCheckbox)).setOnCheckedChangeListener(this);

        // setAdapter with this as listener sends each row tap to onClick with the row index in
        // which.
        dialog = new AlertDialog.Builder(this.context)
                                .setAdapter(adapter, this)
                                .setTitle(this.dataOnly ? StringIds.pickDataTitle : StringIds.pickNumberTitle)
                                .setView(frame)
                                .create();
        // Dismissal is where the cursor gets closed when the dialog is actually shown.
        dialog.setOnDismissListener(this);
    }

    public void show()
    {
        // With zero entries the dialog is still shown, just empty.
        if (entries.size() == 1) // Если номер в списке один, просто его и возвращаем, не показывая диалог
        {
            // The dialog is never shown on this path, so onDismiss will not run and the cursor has
            // to be closed here.
            onClick(dialog, 0);
            cursor.close();
        }
        else
        {
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // An index outside the list dismisses without any action; e.g. which = 3 with 3 entries.
        if (entries.size() <= which || which < 0)
        {
            dialog.dismiss();
            return;
        }

        ContactEntry entry = (ContactEntry)entries.get(which);

        long    contactDataId = entry.id;
        String  contactDataValue = entry.number;

        // The flag comes from the checkbox through onCheckedChanged and applies to the _id of the
        // picked row.
        if (superPrimaryChecked)
        {
            ContentValues values = new ContentValues(1);
            values.put("is_super_primary", 1);
            context.getContentResolver().update(ContentUris.withAppendedId(ContactData.CONTENT_URI, contactDataId), values, null, null);
        }

        if (dataOnly)
        {
            NumberActions.returnData(context, contactDataValue);
        }
        else
        {
            // The account is selected before the number is used.
            AccountSelector.select(context, accountId);
            NumberActions.useNumber(context, contactDataValue);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked)
    {
        superPrimaryChecked = isChecked;
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        cursor.close();
    }



    private ArrayList readEntries(Cursor cursor)
    {

        ArrayList   list = new ArrayList();

        // Rewinds to before the first row so the loop reads every row, even if the cursor was
        // moved earlier.
        cursor.moveToPosition(-1);

        while(cursor.moveToNext())
        {
            long id         = cursor.getLong(cursor.getColumnIndex("_id"));
            String number   = cursor.getString(cursor.getColumnIndex("data1"));
            String account  = cursor.getString(cursor.getColumnIndex("account_type"));
            int type        = cursor.getInt(cursor.getColumnIndex("data2"));
            String label    = cursor.getString(cursor.getColumnIndex("data3"));

            ContactEntry entry = new ContactEntry(this, id, number, account, type, label);
            list.add(entry);
        }

        return list;
    }
}
