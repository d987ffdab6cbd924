/*
 * Builds a fixed list of AccountEntry rows from the device accounts and serves them to a list
 * view, one TextView per row showing the account name and its authenticator's icon. The list is
 * filled once in the constructor and never changes afterwards. getItemId returns the adapter row
 * position, while each entry keeps the account's index in the AccountManager array. Icons are
 * loaded from each authenticator's package resources through a package context created by the
 * hosting activity.
 */
package com.ixrotix.app.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AccountSourceAdapter extends BaseAdapter
{
    final RecentCallsListActivity activity;
    
    private final ArrayList entries = new ArrayList();

    private final LayoutInflater inflater;
    
    
    public AccountSourceAdapter(RecentCallsListActivity activity, Context context)
    {
    	this.activity = activity;
    	
        // The inflater is kept for getView, which inflates a new row only when there is no view to
        // reuse.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Resources resources = context.getResources();

        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        
        final int size = accounts.length;
        
        for (int i = 0; i < size; i++) 
		{
        	Account account = accounts[i];

        	// Accounts whose type contains "ixrotix" are left out, so indices can skip values,
        	// e.g. accounts [A, X, B] with X excluded give entries with index 0 and 2.
        	if (account.type.contains("ixrotix"))
        	{
        		continue;
        	}
        	
			AccountEntry entry = new AccountEntry(this, resources, account.name, loadAccountIcon(context, account.type), i);
			
			entries.add(entry);
		}        
    }


    /**
     * Walks every authenticator type and loads the icon of the one whose type equals accountType
     * from that package's resources. It returns null when no type matches or the package cannot be
     * found, and the row then shows no icon.
     */
    public Drawable loadAccountIcon(Context context, String accountType)
    {
    	AuthenticatorDescription[] accTypes = AccountManager.get(context).getAuthenticatorTypes();

    	for(int i = 0; i < accTypes.length; ++i)
    	{
    		if (accTypes[i].type.equals(accountType))
    		{
    			try
    			{
					// Flag 0 asks for a plain package context, which is enough to read that
					// package's drawables.
					Context authContext = this.activity.createPackageContext(accTypes[i].packageName, 0);
					
					return authContext.getResources().getDrawable(accTypes[i].iconId);
				}
    			catch (PackageManager.NameNotFoundException e) 
    			{
					e.printStackTrace();
				}
    		}
    	}
    	
    	return null;
    }

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so they are only stable while the list is
		// unchanged, which holds because entries is filled once.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountEntry data = (AccountEntry) getItem(position);
		
		View view;
		
		if (convertView == null) {
			view = inflater.inflate(LayoutIds.accountItem, parent, false);
		} else {
			view = convertView;
		}
		
		// The accountItem layout must have a TextView as its root view, or this cast throws.
		TextView text = (TextView) view;
		// Storing the entry as the tag lets code that holds only the row view read the entry back
		// with getTag.
		text.setTag(data);
		text.setText(data.label);
		text.setCompoundDrawablesWithIntrinsicBounds(data.icon, null, null, null);
	
		return view;
	}    
}
