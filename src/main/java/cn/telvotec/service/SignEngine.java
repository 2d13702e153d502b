/*
 * Defines the six-call binder contract of the eID signing service, where each call returns a
 * RespParams or null. On the client side, asInterface returns the in-process object when the
 * binder holds this descriptor locally. Otherwise it returns a proxy that writes the descriptor
 * token and arguments into a Parcel, sends a fixed transaction code and rebuilds the reply. On the
 * service side, onTransact matches that code, checks the token, calls the subclass's
 * implementation, and writes a no-exception marker, a presence flag and the result. Proxy and stub
 * must agree on the descriptor, the codes and the write order.
 */
package cn.telvotec.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * eID签名服务的Binder接口
 */
public interface SignEngine extends IInterface {
    /**
     * Any call may return null. Across the binder a null result travels as a 0 flag and arrives as
     * null.
     */
    RespParams getEidDigitalId() throws RemoteException;

    RespParams createEid() throws RemoteException;

    RespParams getVersion() throws RemoteException;

    RespParams geteIDInfo() throws RemoteException;

    RespParams checkEidAvailable(String appId) throws RemoteException;

    RespParams sign(String extra) throws RemoteException;

    /**
     * Binder服务端基类
     */
    public static abstract class SignEngineStub extends Binder implements SignEngine {

        /**
         * Written first into every request and checked by enforceInterface on the service side. It
         * is also the key for attachInterface and queryLocalInterface, so both ends must use the
         * same string.
         */
        private static final String DESCRIPTOR = "cn.telvotec.service.IeIDSignEngine";

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION: checkEidAvailable +0, createEid +1,
         * getEidDigitalId +2, geteIDInfo +3, sign +4, getVersion +5. Stub and proxy read the same
         * constants, so changing a value changes both what is sent and what is accepted, and a
         * peer using other values reaches a different method.
         */
        static final int TRANSACTION_checkEidAvailable = (Binder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_createEid = (Binder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_geteIDInfo = (Binder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getEidDigitalId = (Binder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sign = (Binder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getVersion = (Binder.FIRST_CALL_TRANSACTION + 5);


        /**
         * Constructor
         */
        public SignEngineStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it and asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts an IBinder into a SignEngine, returning the local object
         * when it is in the same process and a proxy otherwise.
         *
         * @param obj remote service object
         * @return SignEngine
         */
        public static SignEngine asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor. Calls then go straight to the object, with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof SignEngine) {
                return (SignEngine) iin;
            }
            // Cross-process case: every call on the result is marshalled through remote.transact.
            return new SignEngineProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each handled case returns true. Any code not listed falls through to Binder's
            // default handling below.
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkEidAvailable: {
                    // Throws unless the caller wrote DESCRIPTOR first, as the proxy does, so a
                    // mismatched client never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    // Init the parameters
                    String _arg0 = data.readString();
                    RespParams _result = this.checkEidAvailable(_arg0);
                    // Written before the payload so that the proxy's readException sees a clean
                    // status and moves on to the flag.
                    reply.writeNoException();
                    if (_result != null) {
                        // Presence flag: 1 is followed by resultCode as a long and then
                        // resultDetail as a string, while a null result is just 0. The proxy reads
                        // the same sequence.
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_createEid: {
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.createEid();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_geteIDInfo:{
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.geteIDInfo();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // These remaining cases have no braces and share the switch block's scope, so
                // their locals need distinct names (_result, _arg04, _result4, _result6) to
                // compile.
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result = this.getVersion();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_sign:
                    data.enforceInterface(DESCRIPTOR);
                    // Init the parameters
                    String _arg04 = data.readString();
                    RespParams _result4 = this.sign(_arg04);
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getEidDigitalId:
                    data.enforceInterface(DESCRIPTOR);
                    RespParams _result6 = this.getEidDigitalId();
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Binder handles its own system codes and returns false for the rest. The proxy treats
            // false as its cue to try the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side SignEngine for a remote binder. Each method builds a request, makes a
         * blocking call and decodes a fresh RespParams from the reply, with nothing cached.
         */
        private static class SignEngineProxy implements SignEngine {
            /**
             * Process-wide fallback shared by all proxies. It is set at most once through
             * setDefaultImpl and consulted only when transact returns false.
             */
            public static SignEngine defaultImpl;
            /**
             * Basic binder class
             */
            private IBinder remote;

            /**
             * Constructor
             *
             * @param remote remote service object
             */
            SignEngineProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so the underlying object is
                // what callers get.
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public RespParams checkEidAvailable(String appId) throws RemoteException {
                // Both parcels come from the framework's pool and are handed back in the finally
                // block, even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    // Must be written first, because the service's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Flag 0 makes this a blocking two-way call. A result of false means the
                    // remote onTransact did not handle the code.
                    boolean _status = remote.transact(TRANSACTION_checkEidAvailable, data, reply, 0);
                    // With no default set, a false status does not return here and falls through
                    // to read the reply as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().checkEidAvailable(appId);
                    }
                    // Rethrows an exception the service wrote into the reply. After
                    // writeNoException on the other side, it only consumes the status.
                    reply.readException();
                    // 0 means the service returned null. Otherwise the RespParams fields follow in
                    // writeToParcel order.
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;            }

            @Override
            public RespParams sign(String dataToSign) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string to sign is the only argument after the token, matching the single
                    // readString in the stub's sign case.
                    data.writeString(dataToSign);
                    boolean _status = remote.transact(TRANSACTION_sign, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().sign(dataToSign);
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public RespParams getEidDigitalId() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token, matching the stub case, which reads none.
                    boolean _status = remote.transact(TRANSACTION_getEidDigitalId, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getEidDigitalId();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public RespParams createEid() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same request and reply sequence as getEidDigitalId, with no arguments after
                    // the token.
                    boolean _status = remote.transact(TRANSACTION_createEid, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().createEid();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public RespParams getVersion() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // getVersion sends code +5 and reads the reply exactly like the other
                    // no-argument calls.
                    boolean _status = remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }


            @Override
            public RespParams geteIDInfo() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                RespParams _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses code +3, which lies between getEidDigitalId (+2) and sign (+4) even
                    // though the declarations are in a different order.
                    boolean _status = remote.transact(TRANSACTION_geteIDInfo, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().geteIDInfo();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = RespParams.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

        }

        /**
         * Returns the fallback registered through setDefaultImpl, or null before one is set.
         */
        public static SignEngine getDefaultImpl() {
            return SignEngineProxy.defaultImpl;
        }

        /**
         * One-shot setter. Once a non-null value is stored, any further call throws
         * IllegalStateException. Passing null stores nothing and returns false, so a later call
         * can still succeed.
         */
        public static boolean setDefaultImpl(SignEngine impl) {
            if (SignEngineProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                SignEngineProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * Declared inside an interface, this class is implicitly public and static and needs no outer
     * instance. Every method, asBinder included, returns null.
     */
    class EmptySignEngine implements SignEngine {

        @Override
        public RespParams getEidDigitalId() throws RemoteException {
            return null;
        }

        @Override
        public RespParams createEid() throws RemoteException {
            return null;
        }

        @Override
        public RespParams getVersion() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public RespParams geteIDInfo() throws RemoteException {
            return null;
        }

        @Override
        public RespParams checkEidAvailable(String appId) throws RemoteException {
            return null;
        }

        @Override
        public RespParams sign(String dataToSign) throws RemoteException {
            return null;
        }
    }
}
