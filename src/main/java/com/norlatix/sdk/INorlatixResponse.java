package com.norlatix.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback through which the wallet answers an app that asked it to pay (the binder
 * interface of INorlatixResponse.aidl, written out).
 */
public interface INorlatixResponse extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    void onError(int errorCode, String errorMessage, Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements INorlatixResponse {
        /**
         * Written first on every call and checked on arrival; both sides must use this exact
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.norlatix.sdk.INorlatixResponse";
        /**
         * Transaction codes are positional: onResult is FIRST_CALL_TRANSACTION and onError the
         * next one, so both sides must keep this order.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder in this process returns the object itself with no parceling;
         * any other binder gets a Proxy.
         */
        public static INorlatixResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INorlatixResponse) {
                return (INorlatixResponse) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query, answered so the other side can check which
                // interface this binder speaks.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flags the bundle: 0 means null and nothing follows, any other
                    // value means a Bundle follows, as writeBundle writes it.
                    onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order: code, message, then the flagged
                    // bundle.
                    int errorCode = data.readInt();
                    String message = data.readString();
                    onError(errorCode, message, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INorlatixResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes 1 and the bundle, or 0 alone for null, so the reader can tell a null bundle
             * from an empty one.
             */
            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(data, result);
                    // Flags 0 makes the call wait for the reply; readException rethrows here an
                    // exception the receiving side reported.
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool; recycling both in finally returns them even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    writeBundle(data, result);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
