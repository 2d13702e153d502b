package com.android.thinkive.framework.network.packet;

import java.io.OutputStream;

/**
 * 发往 socket 的请求包：包头 + 包体
 */
public interface IPacket {
    int getFlowNo();

    byte[] packingHeader() throws Exception;

    byte[] packingBody() throws Exception;

    void sendPacket(OutputStream out) throws Exception;
}
