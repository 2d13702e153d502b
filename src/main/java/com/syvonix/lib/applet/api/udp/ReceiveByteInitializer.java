/*
 * Supplies the receive buffer for UDPSocket: the shared INSTANCE is handed to LazyKt.lazy, so each
 * socket allocates its own buffer once, on first access.
 */
package com.syvonix.lib.applet.api.udp;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ReceiveByteInitializer extends Lambda<byte[]> implements Function0<byte[]>
{
    public static final ReceiveByteInitializer INSTANCE;
    
    @NotNull
    @Override
    public final byte[] invoke() {
        // Must match the setLength(1024) reset in UDPSocket.receiveMessage; longer datagrams are
        // truncated to 1024 bytes.
        return new byte[1024];
    }
    
    ReceiveByteInitializer() {
        super(0);
    }
    
    static {
        INSTANCE = new ReceiveByteInitializer();
    }
}
