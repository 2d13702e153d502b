/*
 * Defines a Binder call interface of seven operations, each sending one Map and getting back one
 * String. On the serving side, Stub.onTransact checks the interface token, reads the map, calls
 * the matching abstract method and writes a no-exception header followed by the string. On the
 * calling side, asInterface returns the local Stub directly when the binder lives in this process
 * and otherwise wraps it in Proxy, which writes the token and map in the same order and reads the
 * reply back. Both sides depend on the shared TRANSACTION_ codes. When a transaction is not
 * handled, Proxy falls back to a process-wide default implementation that can be set once.
 */
package com.miui.dalmedor.open;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * 访问TSM公交应用数据的AIDL接口
 */
public interface IMiTransitOpenService extends IInterface {

    /**
     * 获取服务状态
     */
    String getServiceStatus(Map userId) throws RemoteException;

    /**
     * 获取SEID
     */
    String getSeid(Map userId) throws RemoteException;

    /**
     * 发卡校验
     */
    String preIssueCard(Map params) throws RemoteException;

    /**
     * 发卡
     */
    String issueCard(Map params) throws RemoteException;

    /**
     * 充值
     */
    String recharge(Map params) throws RemoteException;

    /**
     * 删除卡片
     */
    String deleteCard(Map params) throws RemoteException;

    /**
     * 查询卡片信息
     */
    String queryCardInfo(Map params) throws RemoteException;

    public static abstract class Stub extends Binder implements IMiTransitOpenService {
        /**
         * Interface string descriptor
         */
        private static final String DESCRIPTOR = "com.miui.dalmedor.open.IMiTransitOpenService";

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
         * find it, so in-process callers skip Proxy and parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Return a new interface.
         *
         * @param service A {@link IBinder} from which to get the interface
         * @return An {@link IInterface} implementation for the {@code service}.
         */
        public static IMiTransitOpenService asInterface(IBinder service) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (service == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Stub in this process that attached
            // the same descriptor; calls on it then run directly on the caller's thread.
            IInterface iin = service.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMiTransitOpenService)) {
                return (IMiTransitOpenService) iin;
            }
            // For a remote binder, a new Proxy is created on every call; nothing is cached here.
            return new IMiTransitOpenService.Stub.Proxy(service);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the static field held on Proxy, which stays null until setDefaultImpl succeeds.
         */
        public static IMiTransitOpenService getDefaultImpl() {
            return IMiTransitOpenService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Can succeed only once: a second call after a non-null impl was stored throws
         * IllegalStateException, while passing null returns false and leaves the slot empty, so a
         * later call may still set it.
         */
        public static boolean setDefaultImpl(IMiTransitOpenService impl) {
            if (IMiTransitOpenService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IMiTransitOpenService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, for example
         * queryCardInfo is FIRST_CALL_TRANSACTION + 6. Inserting a method in the middle shifts
         * every later code, so both ends must use the same numbering.
         */
        static final int TRANSACTION_getServiceStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSeid = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_preIssueCard = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_issueCard = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_recharge = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_deleteCard = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_queryCardInfo = IBinder.FIRST_CALL_TRANSACTION + 6;


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's descriptor query is answered with DESCRIPTOR and needs no
                // interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getServiceStatus: {
                    // The token must be read first because Proxy writes it before the map; a
                    // mismatched token makes enforceInterface throw instead of dispatching.
                    data.enforceInterface(DESCRIPTOR);
                    // Values in the map are resolved with this class's loader.
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.getServiceStatus(_arg0);
                    // The no-exception header must precede the string, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSeid: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.getSeid(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_preIssueCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.preIssueCard(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_issueCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.issueCard(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_recharge: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.recharge(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_deleteCard: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.deleteCard(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_queryCardInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _arg0 = data.readHashMap(IMiTransitOpenService.Stub.class.getClassLoader());
                    String _result = this.queryCardInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMiTransitOpenService {
            /**
             * The binder that every call in this Proxy is sent through.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceStatus(Map userId) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in the finally block on
                // every exit path, including the early default-implementation return and thrown
                // exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // Token first, then the map: the same order onTransact reads them in.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(userId);
                    // Flags 0 make a blocking call that waits for the reply. A false result means
                    // the remote side did not handle the code, and in that case the call is
                    // redirected to the default implementation when one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceStatus, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().getServiceStatus(userId);
                    }
                    // Rethrows an exception the remote side wrote into the reply, otherwise
                    // consumes the no-exception header so readString reads the result.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getSeid(Map userId) throws RemoteException {
                // Same marshalling as getServiceStatus, sent with TRANSACTION_getSeid.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(userId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSeid, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().getSeid(userId);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String preIssueCard(Map params) throws RemoteException {
                // Same steps as getServiceStatus, sent with TRANSACTION_preIssueCard and the
                // params map.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_preIssueCard, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().preIssueCard(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String issueCard(Map params) throws RemoteException {
                // Same steps as getServiceStatus, sent with TRANSACTION_issueCard.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_issueCard, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().issueCard(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String recharge(Map params) throws RemoteException {
                // Same steps as getServiceStatus, sent with TRANSACTION_recharge.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_recharge, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().recharge(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String deleteCard(Map params) throws RemoteException {
                // Same steps as getServiceStatus, sent with TRANSACTION_deleteCard.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_deleteCard, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().deleteCard(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String queryCardInfo(Map params) throws RemoteException {
                // Same steps as getServiceStatus, sent with TRANSACTION_queryCardInfo.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_queryCardInfo, _data, _reply, 0);
                    if (!_status && IMiTransitOpenService.Stub.getDefaultImpl() != null) {
                        return IMiTransitOpenService.Stub.getDefaultImpl().queryCardInfo(params);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Static, so it is shared by all Proxy instances in the process; it is written only
             * through Stub.setDefaultImpl and read through getDefaultImpl.
             */
            public static IMiTransitOpenService sDefaultImpl;
        }
    }

    /**
     * Every method returns null, and asBinder returns null too, so this class performs no
     * operation and reaches no remote side.
     */
    class Default implements IMiTransitOpenService {
        @Override
        public String getServiceStatus(Map userId) throws RemoteException {
            return null;
        }

        @Override
        public String getSeid(Map userId) throws RemoteException {
            return null;
        }

        @Override
        public String preIssueCard(Map params) throws RemoteException {
            return null;
        }

        @Override
        public String issueCard(Map params) throws RemoteException {
            return null;
        }

        @Override
        public String recharge(Map params) throws RemoteException {
            return null;
        }

        @Override
        public String deleteCard(Map params) throws RemoteException {
            return null;
        }

        @Override
        public String queryCardInfo(Map params) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
