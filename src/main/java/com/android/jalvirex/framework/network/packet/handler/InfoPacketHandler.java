package com.android.jalvirex.framework.network.packet.handler;

import com.android.thinkive.framework.network.packet.handler.TradePacketHandler;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 资讯应答：包头同交易包，包体不加密（明文或压缩）
 */
public class InfoPacketHandler extends TradePacketHandler {

    @Override
    public void parseBodyData(ByteBuffer data, SocketRequestBean request) {
        // Reads exactly dataLen bytes, or ByteBuffer.get throws BufferUnderflowException.
        byte[] body = new byte[dataLen];
        data.get(body);
        // No key is passed, since info bodies are not encrypted.
        JSONObject obj = decryptResponseDatas(msgType, body, null);
        responseCallBack(request, obj, responseCode);
        cacheData(obj, request);
    }
}
