/*
 * Server side of the "com.ixrotix.mdm.IMDMService" binder interface: onTransact reads the
 * transaction code, checks the interface token, unmarshals arguments in a fixed order, calls the
 * abstract method and writes any result to the reply. Codes 1 to 17 map one to one onto the
 * service methods, and any other code goes to Binder's default handling. Subclasses such as
 * MDMServiceBinder supply the actual behaviour.
 */
package com.ixrotix.mdm;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MDMStub
extends Binder
implements MDMRemoteService {
    /**
     * Interface token that callers must write first into every parcel; enforceInterface rejects
     * parcels carrying a different token.
     */
    private static final String DESCRIPTOR = "com.ixrotix.mdm.IMDMService";

    public MDMStub() {
        // Registers this object under DESCRIPTOR so that a caller in the same process can get it
        // back directly instead of going through parcels.
        this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            // Descriptor query: answered with DESCRIPTOR alone, without checking a token or
            // writing a no-exception header.
            case 1598968902: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case 1: {
                // enforceInterface throws a SecurityException when the parcel's token is not
                // DESCRIPTOR, so the method never runs for such a parcel.
                data.enforceInterface(DESCRIPTOR);
                this.enableActivation();
                // writeNoException must come before any result so that the client's exception
                // check finds a success header.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                this.disableActivation();
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface(DESCRIPTOR);
                this.deactivate();
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface(DESCRIPTOR);
                this.register();
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface(DESCRIPTOR);
                // Reads four strings, the port int, the host string, then three ints turned into
                // booleans where any nonzero value is true; the client must write them in exactly
                // this order. Example: ints 1, 0, 2 give isSsl true, isTslTls false, isGmail true.
                this.activateGeneric(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface(DESCRIPTOR);
                this.saveExchangeAccount(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 7: {
                data.enforceInterface(DESCRIPTOR);
                this.activateLotusTraveler(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 8: {
                data.enforceInterface(DESCRIPTOR);
                this.saveLotusTravelerAccount(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 9: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isActivated();
                reply.writeNoException();
                // Booleans go back as 1 or 0.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 10: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getClientInfo();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 11: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getServerAddress();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 12: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getHostType();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 13: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getServerPort();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case 14: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getUuid();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 15: {
                data.enforceInterface(DESCRIPTOR);
                this.sendActionJson(data.readString());
                reply.writeNoException();
                return true;
            }
            case 16: {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder and is wrapped by MDMCallbackStub.asInterface
                // before registration; the reply carries 1 if registration succeeded.
                boolean _result = this.registerCallback(MDMCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            // Code 17 has no body, so it falls out of the switch into the unregister code below;
            // every other code returns inside the switch, so only 17 reaches it.
            case 17: 
        }
        data.enforceInterface(DESCRIPTOR);
        boolean _result = this.unregisterCallback(MDMCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
    }
}
