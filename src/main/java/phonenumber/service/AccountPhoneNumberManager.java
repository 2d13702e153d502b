/*
 * Binder interface to a phone number service. Callers can fetch a number by SIM index or by slot,
 * with results delivered later to a PhoneNumberResponse callback; they can also check an
 * AccountCertification and read the service version. The nested stub unpacks incoming transactions
 * and dispatches them to the abstract methods. Its private proxy packs arguments into a Parcel in
 * the same order and sends them through the remote IBinder. Both sides must agree on the
 * descriptor string, the transaction codes and the field order, or reads and writes misalign. A
 * default implementation can be installed once and backs calls the remote does not handle.
 */
package phonenumber.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.phonenum.data.AccountCertification;

public interface AccountPhoneNumberManager extends IInterface {

    /**
     * Returns the int the service computes for the certification; the proxy reads it from the
     * reply only after checking for a remote exception.
     */
    int checkCertification(String appId, String appKey, AccountCertification accountCertification)
            throws RemoteException;

    /**
     * The response callback travels as a binder, so the outcome arrives later through onResult or
     * onError rather than as a return value.
     */
    void fetchPhoneNumber(String appId, String appKey, int slot, PhoneNumberResponse phoneNumberResponse,
                          String additionalInfo) throws RemoteException;

    void fetchPhoneNumberForSim(String appId, String appKey, int simIndex,
                                PhoneNumberResponse phoneNumberResponse, String additionalInfo) throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * Service-side base class: a subclass implements the four methods, and this class routes each
     * incoming transaction code to them and writes the reply.
     */
    public static abstract class AccountPhoneNumberManagerStub extends Binder implements AccountPhoneNumberManager {
        /**
         * The proxy writes this as the interface token and the receiving side checks it with
         * enforceInterface, so the call fails there if the two strings differ.
         */
        private static final String DESCRIPTOR = "com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService";
        /**
         * These codes are part of the wire contract with the other process; renumbering one breaks
         * callers that still send the old value.
         */
        static final int TRANSACTION_fetchPhoneNumberForSim = 1;
        static final int TRANSACTION_fetchPhoneNumber = 2;
        static final int TRANSACTION_checkCertification = 3;
        static final int TRANSACTION_getVersion = 4;

        private static class AccountPhoneNumberManagerProxy implements AccountPhoneNumberManager {
            /**
             * Shared static fallback, stored on the proxy class but set and read through the
             * stub's setDefaultImpl and getDefaultImpl.
             */
            public static AccountPhoneNumberManager sDefaultImpl;
            private IBinder mRemote;

            AccountPhoneNumberManagerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return AccountPhoneNumberManagerStub.DESCRIPTOR;
            }

            @Override
            public void fetchPhoneNumberForSim(String appId, String accessToken, int simIndex, PhoneNumberResponse phoneNumberResponse,
                                               String additionalInfo) throws RemoteException {
                // Both parcels come from a pool and are handed back in the finally block, even
                // when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The write order must match the reads in onTransact: token, appId, second
                    // string, SIM index, callback binder, extra info.
                    _data.writeInterfaceToken(AccountPhoneNumberManagerStub.DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(accessToken);
                    _data.writeInt(simIndex);
                    // A null callback is sent as a null binder; on the receiving side
                    // PhoneNumberResponseStub.asInterface then yields null.
                    _data.writeStrongBinder(phoneNumberResponse != null ? phoneNumberResponse.asBinder() : null);
                    _data.writeString(additionalInfo);

                    // transact returns false when the remote does not handle the code. Only then
                    // is the default implementation tried; if none is set, control falls through
                    // to readException.
                    if (!mRemote.transact(AccountPhoneNumberManagerStub.TRANSACTION_fetchPhoneNumberForSim, _data, _reply, 0)) {
                        AccountPhoneNumberManager impl = AccountPhoneNumberManagerStub.getDefaultImpl();
                        if (impl != null) {
                            impl.fetchPhoneNumberForSim(appId, accessToken, simIndex, phoneNumberResponse, additionalInfo);
                            return;
                        }
                    }
                    // Rethrows any exception the service wrote into the reply, so remote failures
                    // surface to the caller as exceptions.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void fetchPhoneNumber(String appId, String accessToken, int slot, PhoneNumberResponse phoneNumberResponse,
                                         String additionalInfo) throws RemoteException {
                // Same wire layout as fetchPhoneNumberForSim except for the transaction code; here
                // the int carries the slot rather than a SIM index.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AccountPhoneNumberManagerStub.DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(accessToken);
                    _data.writeInt(slot);
                    _data.writeStrongBinder(phoneNumberResponse != null ? phoneNumberResponse.asBinder() : null);
                    _data.writeString(additionalInfo);

                    if (!this.mRemote.transact(AccountPhoneNumberManagerStub.TRANSACTION_fetchPhoneNumber, _data, _reply, 0)) {
                        AccountPhoneNumberManager impl = AccountPhoneNumberManagerStub.getDefaultImpl();
                        if (impl != null) {
                            impl.fetchPhoneNumber(appId, accessToken, slot, phoneNumberResponse, additionalInfo);
                            return;
                        }
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(AccountPhoneNumberManagerStub.DESCRIPTOR);
                    if (!this.mRemote.transact(AccountPhoneNumberManagerStub.TRANSACTION_getVersion, _data, _reply, 0)) {
                        AccountPhoneNumberManager impl = AccountPhoneNumberManagerStub.getDefaultImpl();
                        if (impl != null) {
                            _result = impl.getVersion();
                            return _result;
                        }
                    }
                    _reply.readException();
                    // The version int follows the exception header in the reply, so it can only be
                    // read after readException has consumed that header.
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int checkCertification(String appId, String appKey, AccountCertification accountCertification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    int _result;
                    _data.writeInterfaceToken(AccountPhoneNumberManagerStub.DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(appKey);
                    // A presence flag of 1 or 0 comes before the certification so the receiver
                    // knows whether to call CREATOR; a null certification travels as just the 0.
                    if (accountCertification != null) {
                        _data.writeInt(1);
                        accountCertification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(AccountPhoneNumberManagerStub.TRANSACTION_checkCertification, _data, _reply, 0)) {
                        AccountPhoneNumberManager impl = AccountPhoneNumberManagerStub.getDefaultImpl();
                        if (impl != null) {
                            _result = impl.checkCertification(appId, appKey, accountCertification);
                            return _result;
                        }
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under the descriptor, which lets asInterface hand
         * it back directly to callers in the same process.
         */
        public AccountPhoneNumberManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccountPhoneNumberManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder in this process that implements the interface is returned as is; otherwise
            // it is wrapped in a proxy. A null binder gives null.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof AccountPhoneNumberManager)) {
                return new AccountPhoneNumberManagerProxy(iBinder);
            }
            return (AccountPhoneNumberManager) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_fetchPhoneNumberForSim:
                    // Arguments are read in exactly the order the proxy wrote them, and the
                    // callback binder is turned back into a PhoneNumberResponse.
                    data.enforceInterface(DESCRIPTOR);
                    fetchPhoneNumberForSim(data.readString(), data.readString(), data.readInt(), PhoneNumberResponse.PhoneNumberResponseStub.asInterface(data.readStrongBinder()), data.readString());
                    // The no-exception header must come first in the reply, because the proxy
                    // calls readException before it reads any result.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_fetchPhoneNumber:
                    data.enforceInterface(DESCRIPTOR);
                    fetchPhoneNumber(data.readString(), data.readString(), data.readInt(), PhoneNumberResponse.PhoneNumberResponseStub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkCertification:
                    // _result is declared in this case but is also used by the getVersion case,
                    // since all cases share one switch scope.
                    int _result;
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means a certification follows, rebuilt through
                    // AccountCertification.CREATOR; a zero flag gives null.
                    _result = checkCertification(data.readString(), data.readString(), data.readInt() != 0 ? AccountCertification.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // Answers Binder's standard descriptor query, letting a client check which
                // interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Any other code is left to Binder's own handling, which returns false for codes
                // it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The fallback can be set only once. After a value is stored, any further call throws,
         * even one passing null. Before that, a null argument is refused with false, and a
         * non-null one is stored and returns true.
         */
        public static boolean setDefaultImpl(AccountPhoneNumberManager accountPhoneNumberManager) {
            if (AccountPhoneNumberManagerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (accountPhoneNumberManager == null) {
                return false;
            } else {
                AccountPhoneNumberManagerProxy.sDefaultImpl = accountPhoneNumberManager;
                return true;
            }
        }

        public static AccountPhoneNumberManager getDefaultImpl() {
            return AccountPhoneNumberManagerProxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: the fetch methods do nothing, both int methods return 0 and asBinder
     * returns null, so it never contacts a service.
     */
    class AccountPhoneNumberManagerDefaultImpl implements AccountPhoneNumberManager {

        @Override
        public void fetchPhoneNumberForSim(String appId, String appKey, int simIndex, PhoneNumberResponse phoneNumberResponse,
                                           String additionalInfo) throws RemoteException {
        }

        @Override
        public void fetchPhoneNumber(String appId, String appKey, int slot, PhoneNumberResponse phoneNumberResponse,
                                     String additionalInfo) throws RemoteException {
        }

        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int checkCertification(String appId, String appKey, AccountCertification accountCertification) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
