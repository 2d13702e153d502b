package com.android.jalvirex.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.SocketRequestBean;

import java.nio.ByteBuffer;

/**
 * 应答包解析：先按固定长度读包头，包头给出包体长度，再解析包体
 */
public interface IPacketHandler {
    /**
     * Fixed size of the header, which is read before parseHeaderData is called.
     */
    int returnHeaderLength();

    void parseHeaderData(byte[] header);

    int returnDataLength();

    void parseBodyData(ByteBuffer data, SocketRequestBean request) throws Exception;
}
