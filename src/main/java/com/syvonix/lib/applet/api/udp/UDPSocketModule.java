package com.syvonix.lib.applet.api.udp;

import android.util.Base64;

import com.syvonix.lib.applet.api.SyncApi;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = {"\0:\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 \u00172\u00020\u0001:\u0001\u0017B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\bH\u0016\u00a2\u0006\u0002\u0010\nJ\u0012\u0010\u000b\u001a\u0004\u0018\u00010\t2\u0006\u0010\f\u001a\u00020\rH\u0002J\u0012\u0010\u000e\u001a\u0004\u0018\u00010\t2\u0006\u0010\f\u001a\u00020\rH\u0002J\u0012\u0010\u000f\u001a\u0004\u0018\u00010\t2\u0006\u0010\f\u001a\u00020\rH\u0002J\u001b\u0010\u0010\u001a\u0004\u0018\u00010\t2\u0006\u0010\u0011\u001a\u00020\t2\u0006\u0010\f\u001a\u00020\rH\u0096\u0002J!\u0010\u0010\u001a\u00020\u00122\u0006\u0010\u0011\u001a\u00020\t2\u0006\u0010\f\u001a\u00020\r2\u0006\u0010\u0013\u001a\u00020\u0014H\u0096\u0002J\b\u0010\u0015\u001a\u00020\u0012H\u0016J\u0012\u0010\u0016\u001a\u0004\u0018\u00010\t2\u0006\u0010\f\u001a\u00020\rH\u0002R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\u0018"}, d2 = {"Lcom/syvonix/lib/applet/api/network/udp/UDPSocketModule;", "Lcom/syvonix/lib/applet/api/SyncApi;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "udpSocketManager", "Lcom/syvonix/lib/applet/api/network/udp/UDPSocketManager;", "apis", "", "", "()[Ljava/lang/String;", "bindUDPPort", "param", "Lorg/json/JSONObject;", "closeUDPSocket", "createUDPSocket", "invoke", "event", "", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "onDestroy", "sendUDPMessage", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class UDPSocketModule extends SyncApi {
    private final FinAppHomeActivity activity;
    private UDPSocketManager udpSocketManager;

    static {
        new UDPSocketModule.Companion(null);
    }

    private final String sendUDPMessage(JSONObject param) {
        String result;
        if (JsonUtils.isEmpty(param)) {
            result = this.getFailureRes("sendUDPMessage", "param is empty");
            return result;
        } else {
            String socketId = param.optString("socketId");
            if (socketId != null && !StringsKt.isBlank(socketId)) {
                String address = param.optString("address");
                if (address != null && !StringsKt.isBlank(address)) {
                    int port = param.optInt("port", -1);
                    if (port == -1) {
                        result = this.getFailureRes("sendUDPMessage", "port is " + port);
                        return result;
                    } else if (param.isNull("message")) {
                        result = this.getFailureRes("sendUDPMessage", "message is null");
                        return result;
                    } else {
                        byte[] message = Base64.decode(param.optString("message"), 0);
                        int offset = param.optInt("offset");
                        int length = param.optInt("length", -1);
                        int effectiveLength = length;
                        // A negative or missing length means the whole decoded message
                        if (length < 0) {
                            effectiveLength = message.length;
                        }

                        length = effectiveLength;
                        UDPSocketManager manager = this.udpSocketManager;
                        String errMsg = manager.sendUDPMessage(socketId, address, port, message, offset, length);
                        result = errMsg == null ? this.getSuccessRes("sendUDPMessage").toString() : this.getFailureRes("sendUDPMessage", errMsg);
                        return result;
                    }
                } else {
                    result = this.getFailureRes("sendUDPMessage", "address is " + address);
                    return result;
                }
            } else {
                result = this.getFailureRes("sendUDPMessage", "socketId is " + socketId);
                return result;
            }
        }
    }

    private final String closeUDPSocket(JSONObject param) {
        String result;
        if (JsonUtils.isEmpty(param)) {
            result = this.getFailureRes("closeUDPSocket", "param is empty");
            return result;
        } else {
            String socketId = param.optString("socketId");
            if (socketId != null && !StringsKt.isBlank(socketId)) {
                UDPSocketManager manager = this.udpSocketManager;
                result = manager.closeUDPSocket(socketId) ? this.getSuccessRes("closeUDPSocket").toString() : this.getFailureRes("closeUDPSocket", "UDP Socket with socketId " + socketId + " does not exist");
                return result;
            } else {
                result = this.getFailureRes("closeUDPSocket", "socketId is " + socketId);
                return result;
            }
        }
    }

    private final String bindUDPPort(JSONObject param) throws JSONException {
        String result;
        if (JsonUtils.isEmpty(param)) {
            result = this.getFailureRes("bindUDPPort", "param is empty");
            return result;
        } else {
            String socketId = param.optString("socketId");
            if (socketId != null && !StringsKt.isBlank(socketId)) {
                int port = param.optInt("port", -1);
                UDPSocketManager manager = this.udpSocketManager;
                Integer requestedPort = port == -1 ? null : Integer.valueOf(port);
                Pair<Integer, String> portPair = manager.bindUDPPort(socketId, requestedPort);
                Integer retPort = portPair.getFirst();
                if (retPort != null && retPort >= 0) {
                    result = this.getSuccessRes("bindUDPPort").put("port", retPort.intValue()).toString();
                    return result;
                } else {
                    String errmsg = portPair.getSecond();
                    String failureMsg = errmsg;
                    if (errmsg == null || StringsKt.isBlank(errmsg)) {
                        failureMsg = "bound port is " + retPort;
                    }

                    result = this.getFailureRes("bindUDPPort", failureMsg);
                    return result;
                }
            } else {
                result = this.getFailureRes("bindUDPPort", "socketId is " + socketId);
                return result;
            }
        }
    }

    private final String createUDPSocket(JSONObject param) {
        String result;
        if (JsonUtils.isEmpty(param)) {
            result = this.getFailureRes("createUDPSocket", "param is empty");
            return result;
        } else {
            String socketId = param.optString("socketId");
            if (socketId != null && !StringsKt.isBlank(socketId)) {
                UDPSocketManager manager = this.udpSocketManager;
                result = manager.createUDPSocket(socketId) ? this.getSuccessRes("createUDPSocket").toString() : this.getFailureRes("createUDPSocket", "UDP Socket with socketId " + socketId + " already exist");
                return result;
            } else {
                result = this.getFailureRes("createUDPSocket", "socketId is " + socketId);
                return result;
            }
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"createUDPSocket", "bindUDPPort", "sendUDPMessage", "closeUDPSocket"};
    }

    @Override
    @Nullable
    public String invoke(@NotNull String event, @NotNull JSONObject param) throws JSONException {
        if (this.udpSocketManager == null) {
            this.udpSocketManager = new UDPSocketManager(this.activity);
        }

        switch(event.hashCode()) {
        case -2144292996:
            if (event.equals("closeUDPSocket")) {
                return this.closeUDPSocket(param);
            }
            break;
        case -2079217435:
            if (event.equals("bindUDPPort")) {
                return this.bindUDPPort(param);
            }
            break;
        case -1727025490:
            if (event.equals("sendUDPMessage")) {
                return this.sendUDPMessage(param);
            }
            break;
        case 530714872:
            if (event.equals("createUDPSocket")) {
                return this.createUDPSocket(param);
            }
        }

        return null;
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
    }

    @Override
    public void onDestroy() {
        if (this.udpSocketManager != null) {
            UDPSocketManager manager = this.udpSocketManager;
            manager.onDestroy();
        }

    }

    public UDPSocketModule(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
