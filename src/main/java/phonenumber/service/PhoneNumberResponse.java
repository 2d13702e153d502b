/*
 * Binder callback through which the phone number service reports the outcome of a fetch: onResult
 * carries a Bundle, and onError an int code and a message. The stub dispatches incoming
 * transactions to these two methods. The proxy sends them as one-way calls, so the sender does not
 * wait and no reply is read. As with AccountPhoneNumberManager, the descriptor, the codes and the
 * field order form the contract between processes. A one-time default implementation backs calls
 * the remote does not handle.
 */
package phonenumber.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhoneNumberResponse extends IInterface {

    void onError(int code, String message) throws RemoteException;

    void onResult(Bundle bundle) throws RemoteException;

    public static abstract class PhoneNumberResponseStub extends Binder implements PhoneNumberResponse {
        /**
         * Checked by enforceInterface on receipt, so it must match the token the proxy writes.
         */
        private static final String DESCRIPTOR = "com.xiaomi.phonenum.service.IAccountPhoneNumberResponse";
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onError = 2;

        private static class PhoneNumberResponseProxy implements PhoneNumberResponse {
            /**
             * Static fallback set through the stub's setDefaultImpl and used only when transact
             * returns false.
             */
            public static PhoneNumberResponse sDefaultImpl;
            private IBinder mRemote;

            PhoneNumberResponseProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return PhoneNumberResponseStub.DESCRIPTOR;
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PhoneNumberResponseStub.DESCRIPTOR);
                    // The flag tells the receiver whether a Bundle follows; a null bundle travels
                    // as just 0 and arrives as null.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The reply is null and the call is one-way, so it does not wait for the
                    // receiver.
                    if (!this.mRemote.transact(TRANSACTION_onResult, _data, null, IBinder.FLAG_ONEWAY)) {
                        // With one-way calls, transact returning false is the only failure visible
                        // here; the fallback, if set, is then called with the same arguments.
                        PhoneNumberResponse impl = PhoneNumberResponseStub.getDefaultImpl();
                        if (impl != null) {
                            impl.onResult(bundle);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PhoneNumberResponseStub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(reason);
                    // Also one-way; no reply parcel exists, so remote exceptions are not read.
                    if (!this.mRemote.transact(TRANSACTION_onError, _data, null, IBinder.FLAG_ONEWAY)) {
                        PhoneNumberResponse impl = PhoneNumberResponseStub.getDefaultImpl();
                        if (impl != null) {
                            impl.onError(errorCode, reason);
                            return;
                        }
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        public PhoneNumberResponseStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PhoneNumberResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Callers in the same process get the local object back, so their callbacks run as
            // direct method calls without a parcel.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PhoneNumberResponse)) {
                return new PhoneNumberResponseProxy(iBinder);
            }
            return (PhoneNumberResponse) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written to reply in this case or the next, because the proxy
                    // sends these calls one-way with no reply parcel.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onError /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    return true;
                // Answers Binder's standard descriptor query with this interface's descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Same once-only rule as the manager's: after a value is stored, any call throws, and
         * before that a null argument is refused with false.
         */
        public static boolean setDefaultImpl(PhoneNumberResponse phoneNumberResponse) {
            if (PhoneNumberResponseProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (phoneNumberResponse == null) {
                return false;
            } else {
                PhoneNumberResponseProxy.sDefaultImpl = phoneNumberResponse;
                return true;
            }
        }

        public static PhoneNumberResponse getDefaultImpl() {
            return PhoneNumberResponseProxy.sDefaultImpl;
        }
    }

    /**
     * No-op callback that ignores results and errors and returns no binder.
     */
    class PhoneNumberResponseDefaultImpl implements PhoneNumberResponse {

        @Override
        public void onResult(Bundle bundle) throws RemoteException {
        }

        @Override
        public void onError(int errorCode, String reason) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
