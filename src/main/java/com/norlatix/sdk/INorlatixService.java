package com.norlatix.sdk;

import android.accounts.Account;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallet's bound payment service that other apps call to pay an order (the binder interface
 * of INorlatixService.aidl, written out).
 */
public interface INorlatixService extends IInterface {
    void pay(INorlatixResponse response, Account account, String order, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements INorlatixService {
        /**
         * Must match the descriptor the service side checks; on a mismatch enforceInterface fails
         * the call.
         */
        private static final String DESCRIPTOR = "com.norlatix.sdk.INorlatixService";
        /**
         * pay is the only call, so it takes FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder in this process returns the service itself; any other binder
         * gets a Proxy.
         */
        public static INorlatixService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INorlatixService) {
                return (INorlatixService) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pay:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder; a null binder becomes a null response,
                    // because asInterface returns null for it.
                    INorlatixResponse response = INorlatixResponse.Stub.asInterface(data.readStrongBinder());
                    // Reads must mirror Proxy.pay: binder, flagged account, order, flagged extra.
                    // Each flag int is 0 for null.
                    Account account = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                    String order = data.readString();
                    Bundle extra = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    pay(response, account, order, extra);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements INorlatixService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void pay(INorlatixResponse response, Account account, String order, Bundle extra)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback goes over as a binder and is not copied, so the service can
                    // call back into this process through it.
                    data.writeStrongBinder(response == null ? null : response.asBinder());
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(order);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0: this waits until the service's pay returns; the payment's outcome
                    // comes later through response.
                    remote.transact(TRANSACTION_pay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
