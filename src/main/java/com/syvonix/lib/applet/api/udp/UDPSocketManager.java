package com.syvonix.lib.applet.api.udp;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = {"\0F\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010!\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\b\n\u0002\u0010\u0012\n\u0002\b\u0003\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J-\u0010\f\u001a\u0012\u0012\u0006\u0012\u0004\u0018\u00010\u000e\u0012\u0006\u0012\u0004\u0018\u00010\u000f0\r2\u0006\u0010\u0010\u001a\u00020\u000f2\b\u0010\u0011\u001a\u0004\u0018\u00010\u000e\u00a2\u0006\u0002\u0010\u0012J\u000e\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0010\u001a\u00020\u000fJ\u000e\u0010\u0015\u001a\u00020\u00142\u0006\u0010\u0010\u001a\u00020\u000fJ\u0010\u0010\u0016\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u000fH\u0002J\u0006\u0010\u0017\u001a\u00020\u0018J\u0010\u0010\u0019\u001a\u00020\u00182\u0006\u0010\u001a\u001a\u00020\u000fH\u0016J8\u0010\u001b\u001a\u00020\u00182\u0006\u0010\u0010\u001a\u00020\u000f2\u0006\u0010\u001c\u001a\u00020\u000f2\u0006\u0010\u001d\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u000e2\u0006\u0010\u001e\u001a\u00020\u000e2\u0006\u0010\u001f\u001a\u00020\u000fH\u0016J8\u0010 \u001a\u0004\u0018\u00010\u000f2\u0006\u0010\u0010\u001a\u00020\u000f2\u0006\u0010\u001c\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u000e2\u0006\u0010\u001f\u001a\u00020!2\u0006\u0010\"\u001a\u00020\u000e2\u0006\u0010#\u001a\u00020\u000eR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R!\u0010\u0005\u001a\b\u0012\u0004\u0012\u00020\u00070\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\t\u00a8\u0006$"}, d2 = {"Lcom/syvonix/lib/applet/api/network/udp/UDPSocketManager;", "Lcom/syvonix/lib/applet/api/network/udp/UDPSocket$Callback;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "udpSockets", "", "Lcom/syvonix/lib/applet/api/network/udp/UDPSocket;", "getUdpSockets", "()Ljava/util/List;", "udpSockets$delegate", "Lkotlin/Lazy;", "bindUDPPort", "Lkotlin/Pair;", "", "", "socketId", "port", "(Ljava/lang/String;Ljava/lang/Integer;)Lkotlin/Pair;", "closeUDPSocket", "", "createUDPSocket", "getSocketIdNotExistError", "onDestroy", "", "onError", "errMsg", "onReceiveMessage", "address", "family", "size", "message", "sendUDPMessage", "", "offset", "length", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class UDPSocketManager implements UDPSocket.Callback {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UDPSocketManager.class), "udpSockets", "getUdpSockets()Ljava/util/List;"))};
    private final FinAppHomeActivity activity;
    private final Lazy udpSocketsDelegate;

    private final String getSocketIdNotExistError(String socketId) {

        String error = "UDP Socket with socketId \"" + socketId
         + "\" does not exist";

        return error;
    }

    public final boolean closeUDPSocket(@NotNull String socketId) {
        Iterable<UDPSocket> sockets = getUdpSockets();
        Iterator<UDPSocket> iterator = sockets.iterator();
        UDPSocket candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }

            candidate = iterator.next();
        } while(!Intrinsics.areEqual(candidate.getSocketId(), socketId));

        UDPSocket udp = candidate;
        if (udp != null) {
            udp.close();
            return true;
        } else {
            return false;
        }
    }

    public final boolean createUDPSocket(@NotNull String socketId) {
        Iterable<UDPSocket> sockets = getUdpSockets();
        Iterator<UDPSocket> iterator = sockets.iterator();
        UDPSocket candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }

            candidate = iterator.next();
        } while(!Intrinsics.areEqual(candidate.getSocketId(), socketId));

        UDPSocket udp = candidate;
        if (udp == null) {
            UDPSocket newUdp = new UDPSocket(socketId, this);
            getUdpSockets().add(newUdp);
            return true;
        } else {
            return false;
        }
    }

    @NotNull
    public final Pair<Integer, String> bindUDPPort(@NotNull String socketId, @Nullable Integer port) {
        Iterable<UDPSocket> sockets = getUdpSockets();
        Iterator<UDPSocket> iterator = sockets.iterator();
        UDPSocket candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }

            candidate = iterator.next();
        } while(!Intrinsics.areEqual(candidate.getSocketId(), socketId));

        UDPSocket udp = candidate;
        Pair<Integer, String> result;
        if (udp != null) {
            result = udp.bindPort(port);
            if (result != null) {
                return result;
            }
        }

        result = TuplesKt.to(null, this.getSocketIdNotExistError(socketId));
        return result;
    }

    @Nullable
    public final String sendUDPMessage(@NotNull String socketId, @NotNull String address, int port, @NotNull byte[] message, int offset, int length) {
        Iterable<UDPSocket> sockets = getUdpSockets();
        Iterator<UDPSocket> iterator = sockets.iterator();
        UDPSocket candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }

            candidate = iterator.next();
        } while(!Intrinsics.areEqual(candidate.getSocketId(), socketId));

        UDPSocket udp = candidate;
        if (udp != null) {
            return udp.sendMessage(address, port, message, offset, length);
        } else {
            return this.getSocketIdNotExistError(socketId);
        }
    }

    @Override
    public void onReceive(@NotNull String socketId, @NotNull String address, @NotNull String family, int port, int size, @NotNull String message) {
        try {
            final JSONObject json = (new JSONObject()).put("socketId", socketId).put("address", address).put("family", family).put("port", port).put("size", size).put("message", message);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String eventName = "onUDPMessage";
                    UDPSocketManager.this.activity.notifyServiceSubscribeHandler(eventName, json.toString(), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(@NotNull String errMsg) {
        try {
            final JSONObject json = (new JSONObject()).put("errMsg", errMsg);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String eventName = "onUDPError";
                    UDPSocketManager.this.activity.notifyServiceSubscribeHandler(eventName, json.toString(), 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void onDestroy() {
        Iterable<UDPSocket> sockets = this.getUdpSockets();
        Iterator<UDPSocket> iterator = sockets.iterator();

        while(iterator.hasNext()) {
            UDPSocket socket = iterator.next();
            socket.close();
        }

        this.getUdpSockets().clear();
    }

    private final List<UDPSocket> getUdpSockets() {
        Lazy delegate = this.udpSocketsDelegate;
        KProperty property = delegatedProperties[0];
        return (List)delegate.getValue();
    }

    public UDPSocketManager(@NotNull FinAppHomeActivity activity) {
        this.activity = activity;
        this.udpSocketsDelegate = LazyKt.lazy(UDPSocketManager.SocketListInitializer.INSTANCE);
    }

    public static final FinAppHomeActivity getActivity(UDPSocketManager manager) {
        return manager.activity;
    }

    static final class SocketListInitializer extends Lambda<List<UDPSocket>> implements Function0<List<UDPSocket>> {
        public static final UDPSocketManager.SocketListInitializer INSTANCE;

        @Override
        @NotNull
        public final List<UDPSocket> invoke() {
            return new ArrayList<>();
        }

        SocketListInitializer() {
            super(0);
        }

        static {
            UDPSocketManager.SocketListInitializer instance = new UDPSocketManager.SocketListInitializer();
            INSTANCE = instance;
        }
    }
}
