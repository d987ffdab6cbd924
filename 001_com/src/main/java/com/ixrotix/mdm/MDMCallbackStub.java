/*
 * Receiving side of MDMCallback: subclasses implement onStatus, asInterface turns a binder into a
 * callback, and onTransact unpacks incoming calls in the same order that MDMCallbackProxy packs
 * them.
 */
package com.ixrotix.mdm;

public abstract class MDMCallbackStub extends android.os.Binder implements MDMCallback
{
	private static final java.lang.String DESCRIPTOR = "com.ixrotix.mdm.IMDMCallback";
	/** Construct the stub at attach it to the interface. */
	public MDMCallbackStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}
	/**
	 * Cast an IBinder object into an com.ixrotix.mdm.IMDMCallback
	 * interface, generating a proxy if needed.
	 */
	public static MDMCallback asInterface(android.os.IBinder obj)
	{
		if ((obj==null)) {
			return null;
		}
		// A binder from this process yields the stub object itself, so calls skip parceling; a
		// remote binder is wrapped in MDMCallbackProxy.
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin!=null)&&(iin instanceof MDMCallback))) {
			return ((MDMCallback)iin);
		}
		return new MDMCallbackProxy(obj);
	}
	@Override 
	public android.os.IBinder asBinder()
	{
		return this;
	}
	@Override 
	public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
	{
		switch (code)
		{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStatus:
			{
				// enforceInterface rejects a parcel whose token differs from DESCRIPTOR, so the
				// proxy and the stub must use the same string.
				data.enforceInterface(DESCRIPTOR);
				int status;
				status = data.readInt();
				this.onStatus(status);
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	static final int TRANSACTION_onStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
