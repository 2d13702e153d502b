package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the main process may ask of an applet process (AIDL shape): the applet activity registers
 * its Stub with the main process's IFinAppAidlServer.
 */
public interface IFinAppCallback extends IInterface {

    void callInAppletProcess(FinAppProcess finAppProcess, String name, String params, ApiCallback callback) throws RemoteException;

    int getProcessId() throws RemoteException;

    void webSubscribeCallbackHandler(FinAppProcess finAppProcess, String event, String params, int viewId, ApiCallback callback) throws RemoteException;

    void serviceSubscribeCallbackHandler(FinAppProcess finAppProcess, String event, String params, int webViewId, ApiCallback callback) throws RemoteException;

    void capturePicture(FinAppProcess finAppProcess, IBitmapCallback callback) throws RemoteException;

    void getCurrentWebViewURL(FinAppProcess finAppProcess, ApiCallback callback) throws RemoteException;

    void onNavigateBackApp(FinAppProcess finAppProcess, String appId, String result) throws RemoteException;

    void close(FinAppProcess finAppProcess) throws RemoteException;

    boolean ifLoadingMoveTaskToFront(String appId) throws RemoteException;

    void syncApps() throws RemoteException;

    abstract class Stub extends Binder implements IFinAppCallback {
        /**
         * writeInterfaceToken and enforceInterface compare this string on both ends. A mismatch
         * makes every call fail on the receiving side.
         */
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppCallback";
        /**
         * Both sides must agree on these numbers. Inserting or reordering a method shifts every
         * later code, and peers built with the old numbering would then run the wrong method.
         */
        static final int TRANSACTION_callInAppletProcess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getProcessId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_webSubscribeCallbackHandler = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_serviceSubscribeCallbackHandler = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_capturePicture = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getCurrentWebViewURL = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onNavigateBackApp = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_ifLoadingMoveTaskToFront = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_syncApps = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            // Registers this object so queryLocalInterface in asInterface can find it when caller
            // and Stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFinAppCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls are direct Java calls
            // with no parceling. Only a binder from another process gets wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFinAppCallback) {
                return (IFinAppCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Mirrors start() in the proxy: an int flag of 1 means a FinAppProcess follows, and 0
         * means null. The fields after it are read in the exact order the proxy wrote them.
         */
        private static FinAppProcess readProcess(Parcel data) {
            return data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the block from callInAppletProcess to syncApps go to Binder's own
            // handling without the interface check. A new code added after syncApps must also
            // raise this bound. Otherwise it never reaches the switch.
            if (code < TRANSACTION_callInAppletProcess || code > TRANSACTION_syncApps) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token is not DESCRIPTOR before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_callInAppletProcess:
                    callInAppletProcess(readProcess(data), data.readString(), data.readString(),
                            ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // Methods with a result write the exception header and their value themselves,
                // then return. The void methods break to the shared writeNoException below.
                case TRANSACTION_getProcessId:
                    int pid = getProcessId();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                case TRANSACTION_webSubscribeCallbackHandler:
                    webSubscribeCallbackHandler(readProcess(data), data.readString(), data.readString(), data.readInt(),
                            ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_serviceSubscribeCallbackHandler:
                    serviceSubscribeCallbackHandler(readProcess(data), data.readString(), data.readString(), data.readInt(),
                            ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_capturePicture:
                    capturePicture(readProcess(data), IBitmapCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_getCurrentWebViewURL:
                    getCurrentWebViewURL(readProcess(data), ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_onNavigateBackApp:
                    onNavigateBackApp(readProcess(data), data.readString(), data.readString());
                    break;
                case TRANSACTION_close:
                    close(readProcess(data));
                    break;
                // The boolean travels as an int, 1 or 0, and the proxy treats any non-zero value
                // as true.
                case TRANSACTION_ifLoadingMoveTaskToFront:
                    boolean moved = ifLoadingMoveTaskToFront(data.readString());
                    reply.writeNoException();
                    reply.writeInt(moved ? 1 : 0);
                    return true;
                // Only TRANSACTION_syncApps can reach this branch while the range check above ends
                // at syncApps. If the bound is widened, any new code would land here and run
                // syncApps.
                default:
                    syncApps();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Client side used across processes. Each method writes its fields in the order the
         * matching onTransact case reads them.
         */
        private static class Proxy implements IFinAppCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes the interface token and the nullable FinAppProcess as a 1/0 flag plus body.
             * readProcess in the Stub expects this exact layout.
             */
            private Parcel start(FinAppProcess finAppProcess) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (finAppProcess != null) {
                    data.writeInt(1);
                    finAppProcess.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            /** Sends the call and gives back the reply, which the caller reads and recycles. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous: it blocks until the other process's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows any exception the other side wrote into the reply. On success it
                    // moves past the header so the caller's readInt sees the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is always recycled here, so callers must not touch or
                    // recycle data after call().
                    data.recycle();
                }
            }

            @Override
            public void callInAppletProcess(FinAppProcess finAppProcess, String name, String params, ApiCallback callback) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeString(name);
                data.writeString(params);
                // A null callback is sent as a null binder. The Stub side then passes whatever
                // asInterface makes of it to the implementation.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_callInAppletProcess, data).recycle();
            }

            @Override
            public int getProcessId() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                Parcel reply = call(TRANSACTION_getProcessId, data);
                int pid = reply.readInt();
                reply.recycle();
                return pid;
            }

            @Override
            public void webSubscribeCallbackHandler(FinAppProcess finAppProcess, String event, String params, int viewId, ApiCallback callback) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeString(event);
                data.writeString(params);
                data.writeInt(viewId);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_webSubscribeCallbackHandler, data).recycle();
            }

            @Override
            public void serviceSubscribeCallbackHandler(FinAppProcess finAppProcess, String event, String params, int webViewId, ApiCallback callback) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeString(event);
                data.writeString(params);
                data.writeInt(webViewId);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_serviceSubscribeCallbackHandler, data).recycle();
            }

            @Override
            public void capturePicture(FinAppProcess finAppProcess, IBitmapCallback callback) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_capturePicture, data).recycle();
            }

            @Override
            public void getCurrentWebViewURL(FinAppProcess finAppProcess, ApiCallback callback) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_getCurrentWebViewURL, data).recycle();
            }

            @Override
            public void onNavigateBackApp(FinAppProcess finAppProcess, String appId, String result) throws RemoteException {
                Parcel data = start(finAppProcess);
                data.writeString(appId);
                data.writeString(result);
                call(TRANSACTION_onNavigateBackApp, data).recycle();
            }

            @Override
            public void close(FinAppProcess finAppProcess) throws RemoteException {
                call(TRANSACTION_close, start(finAppProcess)).recycle();
            }

            @Override
            public boolean ifLoadingMoveTaskToFront(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(appId);
                Parcel reply = call(TRANSACTION_ifLoadingMoveTaskToFront, data);
                boolean moved = reply.readInt() != 0;
                reply.recycle();
                return moved;
            }

            @Override
            public void syncApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_syncApps, data).recycle();
            }
        }
    }
}
