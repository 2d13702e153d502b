package com.android.jalvirex.framework.network.packet.handler;

import com.android.jalvirex.framework.network.socket.COrderSocketHelper;
import com.android.thinkive.framework.network.packet.handler.TradePacketHandler;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 条件单应答：包头同交易包，包体用条件单连接的会话密钥解密
 */
public class COrderPacketHandler extends TradePacketHandler {

    @Override
    public void parseBodyData(ByteBuffer data, SocketRequestBean request) {
        // Reads exactly dataLen bytes. The buffer must hold that many, or ByteBuffer.get throws
        // BufferUnderflowException.
        byte[] body = new byte[dataLen];
        data.get(body);
        // The key is looked up for each response, and it is null when no C_ORDER connection is
        // authenticated.
        JSONObject obj = decryptResponseDatas(msgType, body, COrderSocketHelper.getInstance().getAESKey());
        responseCallBack(request, obj, responseCode);
        cacheData(obj, request);
    }
}
