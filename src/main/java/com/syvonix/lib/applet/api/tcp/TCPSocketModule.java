package com.syvonix.lib.applet.api.tcp;

import android.util.Base64;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = "\u0000:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\b\u0018\u0000 \u00182\u00020\u0001:\u0001\u0018B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003¢\u0006\u0002\u0010\u0004J\u0013\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\bH\u0016¢\u0006\u0002\u0010\nJ \u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0002J \u0010\u0012\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0002J\u0018\u0010\u0013\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\t2\u0006\u0010\u0010\u001a\u00020\u0011H\u0002J!\u0010\u0014\u001a\u00020\f2\u0006\u0010\u0015\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0096\u0002J\b\u0010\u0016\u001a\u00020\fH\u0016J \u0010\u0017\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0002R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004¢\u0006\u0002\n\u0000R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082.¢\u0006\u0002\n\u0000¨\u0006\u0019", d2 = {"Lcom/syvonix/lib/applet/api/network/tcp/TCPSocketModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "tcpSocketManager", "Lcom/syvonix/lib/applet/api/network/tcp/TCPSocketManager;", "apis", "", "", "()[Ljava/lang/String;", "closeTCPSocket", "", "socketId", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "connectTCPSocket", "createTCPSocket", "invoke", "event", "onDestroy", "sendTCPMessage", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class TCPSocketModule extends BaseApi
{
    private TcpSocketManager tcpSocketManager;
    private final FinAppHomeActivity activity;
    
    static {
        new Companion(null);
    }
    
    public TCPSocketModule(@NotNull final FinAppHomeActivity activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }
    
    private final void createSocket(final String socketId, final ICallback iCallback) {
        final TcpSocketManager tcpSocketManager = this.tcpSocketManager;
        if (tcpSocketManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tcpSocketManager");
        }
        final String error = tcpSocketManager.createSocket(socketId);
        if (error == null) {
            iCallback.onSuccess(null);
        }
        else {
            CallbackHandlerKt.fail(iCallback, error);
        }
    }
    
    private final void connectSocket(final String socketId, final JSONObject jsonObject, final ICallback iCallback) {
        final String optString = jsonObject.optString("address");
        final int optInt = jsonObject.optInt("port", -1);
        final TcpSocketManager tcpSocketManager = this.tcpSocketManager;
        if (tcpSocketManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tcpSocketManager");
        }
        Intrinsics.checkExpressionValueIsNotNull(optString, "address");
        final String error = tcpSocketManager.connectSocket(socketId, optString, optInt);
        if (error == null) {
            iCallback.onSuccess(null);
        }
        else {
            CallbackHandlerKt.fail(iCallback, error);
        }
    }
    
    private final void sendMessage(final String socketId, final JSONObject jsonObject, final ICallback iCallback) {
        if (jsonObject.isNull("message")) {
            return;
        }
        final String optString = jsonObject.optString("message");
        final TcpSocketManager tcpSocketManager = this.tcpSocketManager;
        if (tcpSocketManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tcpSocketManager");
        }
        final byte[] decode = Base64.decode(optString, Base64.DEFAULT);
        Intrinsics.checkExpressionValueIsNotNull(decode, "Base64.decode(data, Base64.DEFAULT)");
        final String error = tcpSocketManager.sendSocketMessage(socketId, decode);
        if (error == null) {
            iCallback.onSuccess(null);
        }
        else {
            CallbackHandlerKt.fail(iCallback, error);
        }
    }
    
    private final void closeSocket(final String socketId, final JSONObject jsonObject, final ICallback iCallback) {
        final TcpSocketManager tcpSocketManager = this.tcpSocketManager;
        if (tcpSocketManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tcpSocketManager");
        }
        final String error = tcpSocketManager.closeSocket(socketId);
        if (error == null) {
            iCallback.onSuccess(null);
        }
        else {
            CallbackHandlerKt.fail(iCallback, error);
        }
    }
    
    @NotNull
    @Override
    public String[] apis() {
        return new String[] { "createTCPSocket", "connectTCPSocket", "sendTCPMessage", "closeTCPSocket" };
    }
    
    @Override
    public void invoke(@NotNull final String event, @NotNull final JSONObject jsonObject, @NotNull final ICallback iCallback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(jsonObject, "param");
        Intrinsics.checkParameterIsNotNull(iCallback, "callback");
        FinAppTrace.d("TCPSocketModule", "invoke event:" + event + ", param:" + jsonObject);
        // The manager is created on the first call.
        if (this.tcpSocketManager == null) {
            this.tcpSocketManager = new TcpSocketManager(this.activity);
        }
        final String optString = jsonObject.optString("socketId");
        switch (event) {
            case "sendTCPMessage": {
                Intrinsics.checkExpressionValueIsNotNull(optString, "socketId");
                this.sendMessage(optString, jsonObject, iCallback);
                break;
            }
            case "createTCPSocket": {
                Intrinsics.checkExpressionValueIsNotNull(optString, "socketId");
                this.createSocket(optString, iCallback);
                break;
            }
            case "connectTCPSocket": {
                Intrinsics.checkExpressionValueIsNotNull(optString, "socketId");
                this.connectSocket(optString, jsonObject, iCallback);
                break;
            }
            case "closeTCPSocket": {
                Intrinsics.checkExpressionValueIsNotNull(optString, "socketId");
                this.closeSocket(optString, jsonObject, iCallback);
                break;
            }
        }
    }
    
    @Override
    public void onDestroy() {
        if (this.tcpSocketManager != null) {
            final TcpSocketManager tcpSocketManager = this.tcpSocketManager;
            if (tcpSocketManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tcpSocketManager");
            }
            tcpSocketManager.onDestroy();
        }
    }
    
    public static final class Companion
    {
        private Companion() {
        }
        
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
