package com.android.jalvirex.framework.network.packet.handler;

public interface IPacketHandler {
}
