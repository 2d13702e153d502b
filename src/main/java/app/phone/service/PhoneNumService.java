/*
 * Defines a Binder IPC contract of four calls keyed by a simNum int and an iccId string, together
 * with a serving-side Stub and a client-side Proxy. A client obtains a PhoneNumService from
 * asInterface, which returns the local object for an in-process binder or wraps a remote IBinder
 * in a Proxy. The Proxy writes the arguments into a Parcel and sends them under a transaction
 * code. On the serving side, Stub.onTransact reads them back in the same order, calls the
 * subclass's implementation and writes the result into the reply, with booleans sent as int 1 or 0
 * and a Bundle preceded by a presence flag. A process-wide default implementation, which can be
 * stored only once, is used by the Proxy when the remote side does not handle a transaction.
 */
package app.phone.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface PhoneNumService extends IInterface {
    boolean bindNumber(int simNum, String iccId, String phone) throws RemoteException;

    boolean checkStatus(int simNum, String iccId, int num) throws RemoteException;

    Bundle fetchInfo(int simNum, String iccId, int num, boolean flag) throws RemoteException;

    boolean confirmNumber(int simNum, String iccId, int num) throws RemoteException;

    abstract class Stub extends Binder implements PhoneNumService {
        /**
         * Interface token written first in every request and checked by enforceInterface on
         * receipt, which throws if the strings differ, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.xiaomi.simactivate.service.IPhoneNumService";
        /**
         * Transaction codes identify each call on the wire; the Proxy and the Stub share these
         * constants, so changing one changes the protocol on both sides.
         */
        static final int TRANSACTION_bindNumber = 1;
        static final int TRANSACTION_fetchInfo = 2;
        static final int TRANSACTION_confirmNumber = 3;
        static final int TRANSACTION_checkStatus = 4;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on it returns this
         * object to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PhoneNumService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * A null binder gives null, and a same-process binder registered under DESCRIPTOR is
         * returned as it is, so its calls skip parceling; any other binder is wrapped in a new
         * Proxy.
         */
        public static PhoneNumService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
            if (ii != null && ii instanceof PhoneNumService) {
                return (PhoneNumService) ii;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatches through nested checks: code 1 is bindNumber, 2 is fetchInfo, 3 is
            // confirmNumber and 4 is checkStatus, INTERFACE_TRANSACTION is answered with
            // DESCRIPTOR, and any other code falls through to Binder's default handling.
            if (code != TRANSACTION_bindNumber) {
                if (code != TRANSACTION_fetchInfo) {
                    if (code != TRANSACTION_confirmNumber) {
                        if (code != TRANSACTION_checkStatus) {
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        // Arguments are read in the order the Proxy wrote them (simNum int, iccId
                        // string, num int); reading them in a different order would assign the
                        // values to the wrong parameters.
                        data.enforceInterface(DESCRIPTOR);
                        int result = checkStatus(data.readInt(), data.readString(), data.readInt()) ? 1 : 0;
                        // The status header is written before the result so that the Proxy's
                        // readException finds it ahead of the value.
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    int result = confirmNumber(data.readInt(), data.readString(), data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // The fourth int is decoded as the flag, with any nonzero value meaning true,
                // which matches the Proxy's 1/0 encoding.
                Bundle bundle = fetchInfo(data.readInt(), data.readString(), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                // A leading int records whether a Bundle follows, so a null result costs a single
                // 0 and the Proxy can return null without reading further.
                if (bundle != null) {
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // bindNumber is the only call whose third argument is a string (phone) rather than an
            // int, so it is read with readString here.
            int result = bindNumber(data.readInt(), data.readString(), data.readString()) ? 1 : 0;
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        /**
         * A second call after a successful store throws IllegalStateException. Passing null
         * returns false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(PhoneNumService impl) {
            if (Stub.Proxy.sDefaultImpl != null) throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements PhoneNumService {
            /**
             * One slot shared by every Proxy; it is read through Stub.getDefaultImpl and written
             * only by setDefaultImpl.
             */
            public static PhoneNumService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public boolean bindNumber(int simNum, String iccId, String phone) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // the transaction throws or the fallback path returns early.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(simNum);
                    data.writeString(iccId);
                    data.writeString(phone);
                    IBinder remote = mRemote;
                    boolean fallback = false;
                    // transact returns false when the remote side did not handle the code; only in
                    // that case, and only if a default implementation is set, is the call
                    // forwarded to it with the same arguments.
                    if (!remote.transact(Stub.TRANSACTION_bindNumber, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().bindNumber(simNum, iccId, phone);
                    }
                    // readException rethrows an exception reported by the Stub; otherwise the next
                    // int is the result, where 0 maps to false and anything else to true.
                    reply.readException();
                    return reply.readInt() != 0 ? true : fallback;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so the underlying object can
                // be handed on across processes.
                return mRemote;
            }

            @Override
            public boolean checkStatus(int simNum, String iccId, int num) throws RemoteException {
                // Marshals exactly like confirmNumber; the Stub tells the two calls apart only by
                // the transaction code.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(simNum);
                    data.writeString(iccId);
                    data.writeInt(num);
                    IBinder remote = mRemote;
                    boolean fallback = false;
                    if (!remote.transact(Stub.TRANSACTION_checkStatus, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkStatus(simNum, iccId, num);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? true : fallback;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle fetchInfo(int simNum, String iccId, int num, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(simNum);
                    data.writeString(iccId);
                    data.writeInt(num);
                    // The boolean is sent as int 1 or 0 because the Stub reads it back with
                    // readInt.
                    data.writeInt(flag ? 1 : 0);
                    if (!mRemote.transact(Stub.TRANSACTION_fetchInfo, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().fetchInfo(simNum, iccId, num, flag);
                    }
                    reply.readException();
                    // A zero flag means the Stub returned a null Bundle; otherwise the Bundle is
                    // rebuilt from the remaining reply data.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean confirmNumber(int simNum, String iccId, int num) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(simNum);
                    data.writeString(iccId);
                    data.writeInt(num);
                    IBinder remote = mRemote;
                    boolean fallback = false;
                    if (!remote.transact(Stub.TRANSACTION_confirmNumber, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().confirmNumber(simNum, iccId, num);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? true : fallback;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not part of the interface; it exposes the token this proxy writes at the head of
             * each request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Returns null or false from every call and null from asBinder, so a subclass used as a
     * default implementation only needs to override the calls it wants to answer.
     */
    class DefaultImpl implements PhoneNumService {
        @Override
        public Bundle fetchInfo(int simNum, String iccId, int num, boolean flag) throws RemoteException {
            return null;
        }

        @Override
        public boolean confirmNumber(int simNum, String iccId, int num) throws RemoteException {
            return false;
        }

        @Override
        public boolean bindNumber(int simNum, String iccId, String phone) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean checkStatus(int simNum, String iccId, int num) throws RemoteException {
            return false;
        }
    }
}
