package com.syvonix.lib.applet.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The main process's side of the engine's IPC (AIDL shape), bound by applet activities through
 * the action "&lt;package&gt;.action.APP_AIDL_SERVER": they register their IFinAppCallback with it,
 * read the host's task transition animations from it, hand it their report events and ask it to
 * open or return to other applets.
 */
public interface IFinAppAidlServer extends IInterface {

    void registerCallback(IFinAppCallback callback) throws RemoteException;

    void unregisterCallback(IFinAppCallback callback) throws RemoteException;

    /** The four transition animation resource ids, by the MAP_KEY_* names of FinAppBaseActivity. */
    Map getActivityTransitionAnim() throws RemoteException;

    /** Opens an applet of the current store; startParams is FinAppInfo.StartParams as JSON. */
    void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) throws RemoteException;

    /** Opens an applet of the store at apiServer. */
    void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) throws RemoteException;

    /** Returns from appId to the applet fromAppId that opened it, handing it extraData (JSON). */
    void navigateBackApp(String appId, String extraData, String fromAppId) throws RemoteException;

    /** Opens an applet for the applet manager, with its opaque info string. */
    void navigateToAppWithInfo(String appId, String info) throws RemoteException;

    /** Closes the running applet appId (its process's task), as after a debug switch. */
    void finishRunningApplet(String appId) throws RemoteException;

    /*
     * The applet start's reports to the host. A host server that doesn't serve one keeps the
     * default: nothing is done (and no session is known).
     */

    /** An applet process started appId: its pid, task and session, for the host to track. */
    default void registerAppletProcess(FinAppProcess process) throws RemoteException {
    }

    /** The session of the host's process now; a start from an older session is stale. */
    default String getSessionId() throws RemoteException {
        return null;
    }

    /** The applet's start is stale: the host forgets its process before it is closed. */
    default void onStaleAppletStart(String appId) throws RemoteException {
    }

    /** The applet's process is about to end. */
    default void onAppletProcessKill(String appId) throws RemoteException {
    }

    /** Starts again the applet of the info (FinAppInfo as JSON), in the host's session. */
    default void restartApplet(String finAppInfo) throws RemoteException {
    }

    /** The applet's start failed with message (a failed call throws unchecked). */
    default void onAppFailure(String appId, String message) {
    }

    /** The applet's start is complete (a failed call throws unchecked). */
    default void onAppInitComplete(String appId) {
    }

    /** The applet of a QR code (codeId) is appId. */
    default void updateAppletId(String codeId, String appId) throws RemoteException {
    }

    /*
     * The applet process's report events (IEventRecorder's), kept by the main process's recorder;
     * a server that keeps no event record ignores them.
     */

    default void recordAppletStartEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, long launchDuration, String desc, long timestamp, String startType, String path)
            throws RemoteException {
    }

    default void recordPageShowEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String pageId, String pagePath, long timestamp)
            throws RemoteException {
    }

    default void recordPageHideEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String pageId, String pagePath, long timestamp)
            throws RemoteException {
    }

    default void recordAppletStartFailEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String desc, long timestamp)
            throws RemoteException {
    }

    default void recordSandboxCrashEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String desc, long timestamp)
            throws RemoteException {
    }

    default void recordAppletCloseEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, long timestamp, long openTime, long closeTime, String path)
            throws RemoteException {
    }

    default void recordAccessExceptionEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String url, String desc, long timestamp)
            throws RemoteException {
    }

    default void recordApmMonitorEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
            String frameworkVersion, String organId, String apiUrl, String eventType, String eventName, long timestamp, String payload)
            throws RemoteException {
    }

    /*
     * The host's answers to applet buttons and menus. A host server that doesn't serve one keeps
     * the default: the call fails (or is reported as not done).
     */

    /** The user's phone number as JSON, for a button of open-type getPhoneNumber. */
    default void getPhoneNumber(ApiCallback callback) throws RemoteException {
        callback.onFailure(-1, "getPhoneNumber not served by the host");
    }

    /** The avatar the user chose, as JSON, for a button of open-type chooseAvatar. */
    default void chooseAvatar(ApiCallback callback) throws RemoteException {
        callback.onFailure(-1, "chooseAvatar not served by the host");
    }

    /** Opens the host app with appParameter; true when it did. */
    default boolean launchApp(String appParameter) throws RemoteException {
        return false;
    }

    /** Opens the host's feedback page for the applet described by fields. */
    default void feedback(Map<String, String> fields) throws RemoteException {
    }

    /** Opens the host's customer service chat with params (JSON); true when it did. */
    default boolean contact(String params) throws RemoteException {
        return false;
    }

    /** Shares the applet (appInfo: its info and the JS params as JSON) with the optional image. */
    default void shareAppMessage(String appInfo, Bitmap bitmap, ApiCallback callback) throws RemoteException {
        callback.onFailure(-1, "shareAppMessage not served by the host");
    }

    abstract class Stub extends Binder implements IFinAppAidlServer {
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppAidlServer";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getActivityTransitionAnim = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_navigateToApp = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_navigateToAppOfServer = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_navigateBackApp = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_navigateToAppWithInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_finishRunningApplet = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPhoneNumber = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_chooseAvatar = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_launchApp = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_feedback = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_contact = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_shareAppMessage = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerAppletProcess = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_onStaleAppletStart = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_onAppletProcessKill = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_restartApplet = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onAppFailure = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_onAppInitComplete = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_updateAppletId = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_recordAppletStartEvent = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_recordPageShowEvent = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_recordPageHideEvent = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_recordAppletStartFailEvent = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_recordSandboxCrashEvent = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_recordAppletCloseEvent = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_recordAccessExceptionEvent = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_recordApmMonitorEvent = IBinder.FIRST_CALL_TRANSACTION + 29;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFinAppAidlServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFinAppAidlServer) {
                return (IFinAppAidlServer) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Object[] a;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IFinAppCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IFinAppCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getActivityTransitionAnim:
                    data.enforceInterface(DESCRIPTOR);
                    Map result = getActivityTransitionAnim();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                case TRANSACTION_navigateToApp:
                    data.enforceInterface(DESCRIPTOR);
                    navigateToApp(data.readString(), data.readString(), data.readString(),
                            ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_navigateToAppOfServer:
                    data.enforceInterface(DESCRIPTOR);
                    navigateToApp(data.readString(), data.readString(), data.readString(), data.readString(),
                            ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_navigateBackApp:
                    data.enforceInterface(DESCRIPTOR);
                    navigateBackApp(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_navigateToAppWithInfo:
                    data.enforceInterface(DESCRIPTOR);
                    navigateToAppWithInfo(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_finishRunningApplet:
                    data.enforceInterface(DESCRIPTOR);
                    finishRunningApplet(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerAppletProcess:
                    data.enforceInterface(DESCRIPTOR);
                    registerAppletProcess(data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSessionId:
                    data.enforceInterface(DESCRIPTOR);
                    String sessionId = getSessionId();
                    reply.writeNoException();
                    reply.writeString(sessionId);
                    return true;
                case TRANSACTION_onStaleAppletStart:
                    data.enforceInterface(DESCRIPTOR);
                    onStaleAppletStart(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAppletProcessKill:
                    data.enforceInterface(DESCRIPTOR);
                    onAppletProcessKill(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_restartApplet:
                    data.enforceInterface(DESCRIPTOR);
                    restartApplet(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAppFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onAppFailure(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAppInitComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onAppInitComplete(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateAppletId:
                    data.enforceInterface(DESCRIPTOR);
                    updateAppletId(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPhoneNumber:
                case TRANSACTION_chooseAvatar:
                    data.enforceInterface(DESCRIPTOR);
                    ApiCallback answer = ApiCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_getPhoneNumber) {
                        getPhoneNumber(answer);
                    } else {
                        chooseAvatar(answer);
                    }
                    reply.writeNoException();
                    return true;
                case TRANSACTION_launchApp:
                case TRANSACTION_contact:
                    data.enforceInterface(DESCRIPTOR);
                    String arg = data.readString();
                    boolean done = code == TRANSACTION_launchApp ? launchApp(arg) : contact(arg);
                    reply.writeNoException();
                    reply.writeInt(done ? 1 : 0);
                    return true;
                case TRANSACTION_feedback:
                    data.enforceInterface(DESCRIPTOR);
                    feedback(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_shareAppMessage:
                    data.enforceInterface(DESCRIPTOR);
                    String appInfo = data.readString();
                    Bitmap bitmap = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    shareAppMessage(appInfo, bitmap, ApiCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordAppletStartEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordAppletStartEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (Long) a[7], (String) a[8], (Long) a[9], (String) a[10], (String) a[11]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordPageShowEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordPageShowEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (String) a[8], (Long) a[9]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordPageHideEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordPageHideEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (String) a[8], (Long) a[9]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordAppletStartFailEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordAppletStartFailEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (Long) a[8]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordSandboxCrashEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordSandboxCrashEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (Long) a[8]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordAppletCloseEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordAppletCloseEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (Long) a[7], (Long) a[8], (Long) a[9], (String) a[10]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordAccessExceptionEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordAccessExceptionEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (String) a[8], (Long) a[9]);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordApmMonitorEvent:
                    data.enforceInterface(DESCRIPTOR);
                    a = data.readArray(getClass().getClassLoader());
                    recordApmMonitorEvent((String) a[0], (String) a[1], (Integer) a[2], (Boolean) a[3], (String) a[4], (String) a[5], (String) a[6],
                            (String) a[7], (String) a[8], (Long) a[9], (String) a[10]);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFinAppAidlServer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends the strings, then (withCallback) the callback's binder. */
            private void send(int code, boolean withCallback, ApiCallback callback, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    if (withCallback) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void navigateToApp(String appId, String startParams, String fromAppId, ApiCallback callback) throws RemoteException {
                send(TRANSACTION_navigateToApp, true, callback, appId, startParams, fromAppId);
            }

            @Override
            public void navigateToApp(String apiServer, String appId, String startParams, String fromAppId, ApiCallback callback) throws RemoteException {
                send(TRANSACTION_navigateToAppOfServer, true, callback, apiServer, appId, startParams, fromAppId);
            }

            @Override
            public void navigateBackApp(String appId, String extraData, String fromAppId) throws RemoteException {
                send(TRANSACTION_navigateBackApp, false, null, appId, extraData, fromAppId);
            }

            @Override
            public void navigateToAppWithInfo(String appId, String info) throws RemoteException {
                send(TRANSACTION_navigateToAppWithInfo, false, null, appId, info);
            }

            @Override
            public void finishRunningApplet(String appId) throws RemoteException {
                send(TRANSACTION_finishRunningApplet, false, null, appId);
            }

            /** Sends the values (strings, numbers, flags) of a report event. */
            private void sendValues(int code, Object... values) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeArray(values);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void recordAppletStartEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, long launchDuration, String desc, long timestamp, String startType, String path)
                    throws RemoteException {
                sendValues(TRANSACTION_recordAppletStartEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        launchDuration, desc, timestamp, startType, path);
            }

            @Override
            public void recordPageShowEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String pageId, String pagePath, long timestamp)
                    throws RemoteException {
                sendValues(TRANSACTION_recordPageShowEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        pageId, pagePath, timestamp);
            }

            @Override
            public void recordPageHideEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String pageId, String pagePath, long timestamp)
                    throws RemoteException {
                sendValues(TRANSACTION_recordPageHideEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        pageId, pagePath, timestamp);
            }

            @Override
            public void recordAppletStartFailEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String desc, long timestamp)
                    throws RemoteException {
                sendValues(TRANSACTION_recordAppletStartFailEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        desc, timestamp);
            }

            @Override
            public void recordSandboxCrashEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String desc, long timestamp)
                    throws RemoteException {
                sendValues(TRANSACTION_recordSandboxCrashEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        desc, timestamp);
            }

            @Override
            public void recordAppletCloseEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, long timestamp, long openTime, long closeTime, String path)
                    throws RemoteException {
                sendValues(TRANSACTION_recordAppletCloseEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        timestamp, openTime, closeTime, path);
            }

            @Override
            public void recordAccessExceptionEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String url, String desc, long timestamp)
                    throws RemoteException {
                sendValues(TRANSACTION_recordAccessExceptionEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        url, desc, timestamp);
            }

            @Override
            public void recordApmMonitorEvent(String appletId, String appletVersion, int appletSequence, boolean isGrayVersion,
                    String frameworkVersion, String organId, String apiUrl, String eventType, String eventName, long timestamp, String payload)
                    throws RemoteException {
                sendValues(TRANSACTION_recordApmMonitorEvent, appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl,
                        eventType, eventName, timestamp, payload);
            }

            @Override
            public void registerAppletProcess(FinAppProcess process) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (process != null) {
                        data.writeInt(1);
                        process.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_registerAppletProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStaleAppletStart(String appId) throws RemoteException {
                send(TRANSACTION_onStaleAppletStart, false, null, appId);
            }

            @Override
            public void onAppletProcessKill(String appId) throws RemoteException {
                send(TRANSACTION_onAppletProcessKill, false, null, appId);
            }

            @Override
            public void restartApplet(String finAppInfo) throws RemoteException {
                send(TRANSACTION_restartApplet, false, null, finAppInfo);
            }

            @Override
            public void onAppFailure(String appId, String message) {
                try {
                    send(TRANSACTION_onAppFailure, false, null, appId, message);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onAppInitComplete(String appId) {
                try {
                    send(TRANSACTION_onAppInitComplete, false, null, appId);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void updateAppletId(String codeId, String appId) throws RemoteException {
                send(TRANSACTION_updateAppletId, false, null, codeId, appId);
            }

            @Override
            public void getPhoneNumber(ApiCallback callback) throws RemoteException {
                send(TRANSACTION_getPhoneNumber, true, callback);
            }

            @Override
            public void chooseAvatar(ApiCallback callback) throws RemoteException {
                send(TRANSACTION_chooseAvatar, true, callback);
            }

            @Override
            public boolean launchApp(String appParameter) throws RemoteException {
                return sendForAnswer(TRANSACTION_launchApp, appParameter);
            }

            @Override
            public boolean contact(String params) throws RemoteException {
                return sendForAnswer(TRANSACTION_contact, params);
            }

            private boolean sendForAnswer(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(arg);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void feedback(Map<String, String> fields) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(fields);
                    remote.transact(TRANSACTION_feedback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shareAppMessage(String appInfo, Bitmap bitmap, ApiCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appInfo);
                    data.writeInt(bitmap != null ? 1 : 0);
                    if (bitmap != null) {
                        bitmap.writeToParcel(data, 0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_shareAppMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void sendCallback(int code, IFinAppCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IFinAppCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IFinAppCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }

            @Override
            public Map getActivityTransitionAnim() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getActivityTransitionAnim, data, reply, 0);
                    reply.readException();
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
