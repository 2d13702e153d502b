package com.syvonix.lib.applet.api.udp;

import android.util.Base64;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\u0000R\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000b\n\u0000\n\u0002\u0010\u0012\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\n\u0018\u0000 +2\u00020\u0001:\u0002*+B\u0015\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005¢\u0006\u0002\u0010\u0006J%\u0010\u001d\u001a\u0012\u0012\u0006\u0012\u0004\u0018\u00010\b\u0012\u0006\u0012\u0004\u0018\u00010\u00030\u001e2\b\u0010\u001f\u001a\u0004\u0018\u00010\b¢\u0006\u0002\u0010 J\u0006\u0010!\u001a\u00020\"J\b\u0010#\u001a\u00020\"H\u0002J0\u0010$\u001a\u0004\u0018\u00010\u00032\u0006\u0010%\u001a\u00020\u00032\u0006\u0010\u001f\u001a\u00020\b2\u0006\u0010&\u001a\u00020\u00152\u0006\u0010\'\u001a\u00020\b2\u0006\u0010(\u001a\u00020\bJ\b\u0010)\u001a\u00020\"H\u0002R\u0012\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e¢\u0006\u0004\n\u0002\u0010\tR\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004¢\u0006\u0002\n\u0000R\u001b\u0010\n\u001a\u00020\u000b8BX\u0082\u0084\u0002¢\u0006\f\n\u0004\b\u000e\u0010\u000f\u001a\u0004\b\f\u0010\rR\u0010\u0010\u0010\u001a\u0004\u0018\u00010\u0011X\u0082\u000e¢\u0006\u0002\n\u0000R\u000e\u0010\u0012\u001a\u00020\u0013X\u0082\u000e¢\u0006\u0002\n\u0000R\u001b\u0010\u0014\u001a\u00020\u00158BX\u0082\u0084\u0002¢\u0006\f\n\u0004\b\u0018\u0010\u000f\u001a\u0004\b\u0016\u0010\u0017R\u0011\u0010\u0002\u001a\u00020\u0003¢\u0006\b\n\u0000\u001a\u0004\b\u0019\u0010\u001aR\u0010\u0010\u001b\u001a\u0004\u0018\u00010\u001cX\u0082\u000e¢\u0006\u0002\n\u0000¨\u0006,", d2 = {"Lcom/syvonix/lib/applet/api/network/udp/UDPSocket;", "", "socketId", "", "callback", "Lcom/syvonix/lib/applet/api/network/udp/UDPSocket$Callback;", "(Ljava/lang/String;Lcom/syvonix/lib/applet/api/network/udp/UDPSocket$Callback;)V", "boundPort", "", "Ljava/lang/Integer;", "datagramPacket", "Ljava/net/DatagramPacket;", "getDatagramPacket", "()Ljava/net/DatagramPacket;", "datagramPacket$delegate", "Lkotlin/Lazy;", "datagramSocket", "Ljava/net/DatagramSocket;", "isSocketThreadRunning", "", "receiveByte", "", "getReceiveByte", "()[B", "receiveByte$delegate", "getSocketId", "()Ljava/lang/String;", "socketThread", "Ljava/lang/Thread;", "bindPort", "Lkotlin/Pair;", "port", "(Ljava/lang/Integer;)Lkotlin/Pair;", "close", "", "receiveMessage", "sendMessage", "address", "message", "offset", "length", "startSocketThread", "Callback", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class UDPSocket
{
    private DatagramSocket datagramSocket;
    private Thread socketThread;
    private boolean isSocketThreadRunning;
    private volatile Integer boundPort;
    @NotNull
    private final String socketId;
    private final Callback callback;
    private final Lazy receiveByte$delegate;
    private final Lazy datagramPacket$delegate;
    static final /* synthetic */ KProperty[] $$delegatedProperties;
    
    public UDPSocket(@NotNull final String socketId, @NotNull final Callback callback) {
        Intrinsics.checkParameterIsNotNull(socketId, "socketId");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.socketId = socketId;
        this.callback = callback;
        this.receiveByte$delegate = LazyKt.lazy(ReceiveByteInitializer.INSTANCE);
        // The packet wraps the shared receive buffer.
        final class DatagramPacketInitializer extends Lambda<DatagramPacket> implements Function0<DatagramPacket>
        {
            @NotNull
            @Override
            public final DatagramPacket invoke() {
                return new DatagramPacket(UDPSocket.this.getReceiveByte(), UDPSocket.this.getReceiveByte().length);
            }
            
            DatagramPacketInitializer() {
                super(0);
            }
        }
        this.datagramPacket$delegate = LazyKt.lazy(new DatagramPacketInitializer());
    }
    
    private final byte[] getReceiveByte() {
        final Lazy receiveByte$delegate = this.receiveByte$delegate;
        final KProperty property = UDPSocket.$$delegatedProperties[0];
        return (byte[])receiveByte$delegate.getValue();
    }
    
    private final DatagramPacket getDatagramPacket() {
        final Lazy datagramPacket$delegate = this.datagramPacket$delegate;
        final KProperty property = UDPSocket.$$delegatedProperties[1];
        return (DatagramPacket)datagramPacket$delegate.getValue();
    }
    
    private final void receiveMessage() {
        final DatagramSocket datagramSocket = this.datagramSocket;
        while (this.isSocketThreadRunning) {
            try {
                if (datagramSocket != null) {
                    datagramSocket.receive(this.getDatagramPacket());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                if (datagramSocket != this.datagramSocket) {
                    return;
                }
                final Callback callback = this.callback;
                final String message = ((Throwable)ex).getMessage();
                callback.onError((message != null) ? message : "");
                this.close();
                return;
            }
            final int length = this.getDatagramPacket().getLength();
            final String encodeToString = Base64.encodeToString(this.getDatagramPacket().getData(), 0, length, Base64.NO_WRAP);
            FinAppTrace.d("UDPSocket", "receiveMessage message : " + encodeToString);
            final InetAddress address = this.getDatagramPacket().getAddress();
            final String family = (address instanceof Inet6Address) ? "IPv6" : "IPv4";
            final Callback callback = this.callback;
            final String socketId = this.socketId;
            Intrinsics.checkExpressionValueIsNotNull(address, "address");
            final String hostAddress = address.getHostAddress();
            Intrinsics.checkExpressionValueIsNotNull(hostAddress, "address.hostAddress");
            final int port = this.getDatagramPacket().getPort();
            Intrinsics.checkExpressionValueIsNotNull(encodeToString, "message");
            callback.onReceive(socketId, hostAddress, family, port, length, encodeToString);
            // Restore the full buffer size for the next receive.
            this.getDatagramPacket().setLength(1024);
        }
    }
    
    private final void startSocketThread() {
        final Thread socketThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                UDPSocket.this.receiveMessage();
            }
        });
        this.isSocketThreadRunning = true;
        socketThread.start();
        this.socketThread = socketThread;
    }
    
    // Returns the bound port and an error message, if binding failed.
    @NotNull
    public final Pair<Integer, String> bindPort(@Nullable Integer boundPort) {
        String localizedMessage = null;
        SocketException ex = null;
        if (boundPort == null) {
            if (this.boundPort == null) {
                try {
                    this.datagramSocket = new DatagramSocket();
                    final DatagramSocket datagramSocket = this.datagramSocket;
                    if (datagramSocket == null) {
                        Intrinsics.throwNpe();
                    }
                    this.boundPort = datagramSocket.getLocalPort();
                    this.startSocketThread();
                }
                catch (SocketException e) {
                    ex = e;
                    ex.printStackTrace();
                }
            }
        }
        else if (this.boundPort == null) {
            try {
                this.datagramSocket = new DatagramSocket(boundPort);
                final DatagramSocket datagramSocket = this.datagramSocket;
                if (datagramSocket == null) {
                    Intrinsics.throwNpe();
                }
                this.boundPort = datagramSocket.getLocalPort();
                this.startSocketThread();
            }
            catch (SocketException e) {
                ex = e;
                ex.printStackTrace();
            }
        }
        else {
            if (Intrinsics.areEqual(boundPort, this.boundPort)) {
                return TuplesKt.to(this.boundPort, (String)null);
            }
            this.close();
            try {
                this.datagramSocket = new DatagramSocket(boundPort);
                final DatagramSocket datagramSocket = this.datagramSocket;
                if (datagramSocket == null) {
                    Intrinsics.throwNpe();
                }
                this.boundPort = datagramSocket.getLocalPort();
                this.startSocketThread();
            }
            catch (SocketException e) {
                ex = e;
                ex.printStackTrace();
            }
        }
        if (ex != null) {
            localizedMessage = ex.getLocalizedMessage();
        }
        return TuplesKt.to(this.boundPort, localizedMessage);
    }
    
    @NotNull
    public final String getSocketId() {
        return this.socketId;
    }
    
    public final void close() {
        this.isSocketThreadRunning = false;
        try {
            final Thread socketThread = this.socketThread;
            if (socketThread != null) {
                socketThread.interrupt();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final DatagramSocket datagramSocket = this.datagramSocket;
        if (datagramSocket != null) {
            datagramSocket.close();
        }
        this.boundPort = null;
    }
    
    @Nullable
    public final String sendMessage(@NotNull final String address, final int port, @NotNull final byte[] message, final int offset, final int length) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        Intrinsics.checkParameterIsNotNull(message, "message");
        FinAppTrace.d("UDPSocket", "sendMessage : " + address + ", " + port + ", " + message + ", " + offset + ", " + length);
        try {
            final InetAddress byName = InetAddress.getByName(address);
            Intrinsics.checkExpressionValueIsNotNull(byName, "InetAddress.getByName(address)");
            final DatagramPacket datagramPacket = new DatagramPacket(message, offset, length, byName, port);
            final DatagramSocket datagramSocket = this.datagramSocket;
            if (datagramSocket != null) {
                datagramSocket.send(datagramPacket);
            }
            if (FinAppTrace.isLogEnable()) {
                FinAppTrace.d("UDPSocket", "sendMessage succeed : " + new String(message, Charsets.UTF_8) + ", " + address + ", " + port);
            }
            return null;
        }
        catch (Exception ex) {
            if (FinAppTrace.isLogEnable()) {
                FinAppTrace.d("UDPSocket", "sendMessage failed : " + new String(message, Charsets.UTF_8) + ", " + address + ", " + port);
            }
            final String error = ex.getMessage();
            return (error != null) ? error : "";
        }
    }
    
    static {
        $$delegatedProperties = new KProperty[] { Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UDPSocket.class), "receiveByte", "getReceiveByte()[B")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UDPSocket.class), "datagramPacket", "getDatagramPacket()Ljava/net/DatagramPacket;")) };
        new Companion(null);
    }
    
    public interface Callback
    {
        void onReceive(@NotNull final String socketId, @NotNull final String address, @NotNull final String family, final int port, final int length, @NotNull final String message);
        
        void onError(@NotNull final String message);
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
