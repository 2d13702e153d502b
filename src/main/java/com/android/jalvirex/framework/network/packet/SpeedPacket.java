package com.android.jalvirex.framework.network.packet;

public class SpeedPacket {
}
