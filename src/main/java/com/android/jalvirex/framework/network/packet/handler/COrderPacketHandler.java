package com.android.jalvirex.framework.network.packet.handler;

public class COrderPacketHandler {
}
