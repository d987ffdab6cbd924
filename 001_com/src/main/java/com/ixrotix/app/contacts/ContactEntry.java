/*
 * One phone data row offered by ContactPickerDialog. Duplicates are found by comparing numbers
 * with PhoneNumberUtils, using the owning dialog's context.
 */
package com.ixrotix.app.contacts;

import android.telephony.PhoneNumberUtils;

class ContactEntry implements Mergeable<ContactEntry>
{
    final ContactPickerDialog owner;

    final long id;

    final String number;

    final String accountType;

    final long dataType;

    final String label;

    public ContactEntry(ContactPickerDialog owner, long id, String number, String accountType, int type, String label)
    {
        this.owner = owner;
        this.id = id;
        // A null number becomes an empty string, so the number comparison and toString never see
        // null.
        this.number = number == null ? "" : number;
        this.accountType = accountType;
        this.dataType = type;
        this.label = label;
    }

    @Override
    public boolean matches(ContactEntry other)
    {
    	// matches gives the same answer as sameNumber; no other field takes part.
    	if (sameNumber(other))
    	{
    		return true;
    	}

    	return false;
    }

    @Override
    public boolean sameNumber(ContactEntry other)
    {
    	if (PhoneNumberUtils.compare(this.owner.context, number, other.number))
    	{
    		return true;
    	}
    	return false;
    }


    @Override
	public String toString()
	{
    	return number;
	}
}
