/*
 * Sends onStatus over a binder: the interface token and the status go into a parcel, the call uses
 * the stub's transaction code, and any remote exception is rethrown from the reply.
 */
package com.ixrotix.mdm;

class MDMCallbackProxy implements MDMCallback
{
	private android.os.IBinder remoteBinder;
	MDMCallbackProxy(android.os.IBinder remote)
	{
		remoteBinder = remote;
	}
	@Override 
	public android.os.IBinder asBinder()
	{
		return remoteBinder;
	}
	@Override 
	public void onStatus(int status) throws android.os.RemoteException
	{
		android.os.Parcel data = android.os.Parcel.obtain();
		android.os.Parcel reply = android.os.Parcel.obtain();
		try {
			data.writeInterfaceToken("com.ixrotix.mdm.IMDMCallback");
			data.writeInt(status);
			remoteBinder.transact(MDMCallbackStub.TRANSACTION_onStatus, data, reply, 0);
			reply.readException();
		}
		finally {
			reply.recycle();
			data.recycle();
		}
	}
}
