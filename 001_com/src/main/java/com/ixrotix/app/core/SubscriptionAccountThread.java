/*
 * Background check for a subscription update, done only when the device has exactly one Exchange
 * account and a non-empty database key. In that case the account's name is sent as the email.
 * Server and subscription errors are swallowed, so the thread ends silently on failure.
 */
package com.ixrotix.app.core;

import android.accounts.Account;
import android.content.Context;

import com.ixrotix.service.EtpCoreService;

import ixrotix.util.AccountLister;
import ixrotix.util.ServerResponseException;
import ixrotix.util.SubscriptionException;
import ixrotix.util.SubscriptionUtil;

class SubscriptionAccountThread extends Thread {

	
	final EtpSubscriptionReceiver receiver;
    final Context context;
    
    SubscriptionAccountThread(EtpSubscriptionReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}
	
	@Override
    public void run() {
		boolean oneEtpAccountExists = false;
        
        // check NULL
        // Is this one of my ETP accounts?
        Account[] accounts = AccountLister.getExchangeAccounts(context);
        String email = "";
        String dbKey;
        // Short-circuit evaluation means the database key is looked up only when there is exactly
        // one account.
        if (accounts.length == 1 && (dbKey = EtpCoreService.getDatabaseKey(context)) != null && !dbKey.equals("")) {
            oneEtpAccountExists = true;
            email = accounts[0].name;
        } 
        
        if (oneEtpAccountExists) {
	        try {
				SubscriptionUtil.checkSubscriptionUpdate(context, email);
			} catch (ServerResponseException e) {
			} catch (SubscriptionException e1) {
			}
        }		
    }
}
