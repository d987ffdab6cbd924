package com.ixrotix.app.email.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the e-mail process's account-checking service, which activation binds to
 * check IMAP/POP3 and SMTP settings. The result Bundle holds "validate_result_code_incoming"
 * and "validate_result_code_outgoing".
 */
public interface IAccountCheckingService extends IInterface {
    Bundle validateSettings(String storeUri, String senderUri) throws RemoteException;
}
