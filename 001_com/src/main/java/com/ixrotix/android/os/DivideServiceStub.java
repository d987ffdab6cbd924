package com.ixrotix.android.os;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Server-side dispatch. The descriptor string must match the token the caller writes, or
 * enforceInterface rejects the call.
 */
public abstract class DivideServiceStub extends Binder implements DivideService {
	/**
	 * Cast an IBinder object into a DivideService interface,
	 * generating a proxy if needed.
	 */
	public static DivideService asInterface(IBinder obj) {
		if ((obj==null)) {
			return null;
		}
		// Returns the local object when the binder lives in this process; otherwise wraps it in a
		// proxy.
		IInterface iin = obj.queryLocalInterface("com.ixrotix.android.os.IDivideService");
		if (((iin!=null)&&(iin instanceof DivideService))) {
			return ((DivideService)iin);
		}
		return new DivideServiceProxy(obj);
	}
	@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes are not in declaration order. Each code must stay paired with the same method on
		// both sides, or calls reach the wrong method.
		switch (code)
		{
			// Answers the descriptor query that the binder framework sends.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString("com.ixrotix.android.os.IDivideService");
				return true;
			}
			case 1:
			{
				// enforceInterface throws SecurityException when the caller's interface token
				// differs.
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				int _result = this.getVersion();
				// The exception header must come before any result, because the caller reads it
				// first.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case 7:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				IntentFilter _inputfilter = null;
				// A leading int marks presence: 0 means null, anything else means a parcel
				// follows.
				if ((0!=data.readInt())) {
					_inputfilter = IntentFilter.CREATOR.createFromParcel(data);
				}
				int _inputmatch;
				// Reads must follow the caller's write order: filter flag, filter, then match.
				_inputmatch = data.readInt();
				this.clearDefaultHandler(_inputfilter, _inputmatch);
				reply.writeNoException();
				return true;
			}
			case 5:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				IntentFilter _inputfilter = null;
				if ((0!=data.readInt())) {
					_inputfilter = IntentFilter.CREATOR.createFromParcel(data);
				}
				int _inputmatch;
				_inputmatch = data.readInt();
				ComponentName _inputhandler = null;
				// The handler has its own presence int, read after match.
				if ((0!=data.readInt())) {
					_inputhandler = ComponentName.CREATOR.createFromParcel(data);
				}
				this.setDefaultHandler(_inputfilter, _inputmatch, _inputhandler);
				reply.writeNoException();
				return true;
			}
			case 6:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				ComponentName _inputcomp = null;
				if ((0!=data.readInt())) {
					_inputcomp = ComponentName.CREATOR.createFromParcel(data);
				}


				this.setComponent(_inputcomp);
				reply.writeNoException();
				return true;
			}
			case 8:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				// The empty initial value is overwritten; readString may return null.
				String _inputalias = "";
				_inputalias = data.readString();
				byte[] _result = this.getKey(_inputalias);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case 9:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				String _inputalias = "";
				_inputalias = data.readString();
				byte[] _inputkey;
				// createByteArray returns null when a null array was written.
				_inputkey = data.createByteArray();
				this.setKey(_inputalias, _inputkey);
				reply.writeNoException();
				return true;
			}
			case 10:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				String[] _result = this.getSystemApplicationWhiteList();
				reply.writeNoException();
				reply.writeStringArray(_result);
				return true;
			}
			case 11:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				String _result = this.getOemLicenseKey();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 2:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				int _inputfromMode = 0;
				_inputfromMode = data.readInt();
				int _inputtoMode = 0;
				_inputtoMode = data.readInt();
				Intent _result = this.onSwitchRequest(_inputfromMode, _inputtoMode);
				reply.writeNoException();
				// The reply carries the presence int 1 followed by the intent, or 0 alone for
				// null.
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case 3:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				int _inputfromMode = 0;
				_inputfromMode = data.readInt();
				int _inputtoMode = 0;
				_inputtoMode = data.readInt();
				Intent _result = this.onSwitchComplete(_inputfromMode, _inputtoMode);
				reply.writeNoException();
				if ((_result!=null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case 4:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				String[] _inputlist;
				_inputlist = data.createStringArray();
				this.setInvisiblePackages(_inputlist);
				reply.writeNoException();
				return true;
			}
			case 13:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				ProxyConfiguration[] _result = this.getProxyConfigurations();
				reply.writeNoException();
				// writeTypedArray encodes a null array itself, so no separate presence int is
				// written.
				reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case 12:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				ProxyConfiguration[] _inputconfigurations;
				// Elements are rebuilt with the element CREATOR; the caller must write them with
				// writeTypedArray.
				_inputconfigurations = data.createTypedArray(ProxyConfiguration.CREATOR);
				this.setProxyConfigurations(_inputconfigurations);
				reply.writeNoException();
				return true;
			}
			case 14:
			{
				data.enforceInterface("com.ixrotix.android.os.IDivideService");
				Uri _inputpackageUri = null;
				// The URI has a presence int; the mime type string follows with no flag.
				if ((0!=data.readInt())) {
					_inputpackageUri = Uri.CREATOR.createFromParcel(data);
				}
				String _inputmimeType;
				_inputmimeType = data.readString();
				this.installDividePackage(_inputpackageUri, _inputmimeType);
				reply.writeNoException();
				return true;

			}
		}
		// Unrecognized codes go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
