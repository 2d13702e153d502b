package com.android.thinkive.framework.network.packet;

import com.android.jalvirex.framework.network.packet.TradeRequestPacket;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

import org.json.JSONObject;

/**
 * 资讯请求包：包头同交易包，包体为明文 JSON
 */
public class InfoRequestPacket extends TradeRequestPacket {

    public InfoRequestPacket(SocketRequestBean requestBean) {
        super(requestBean);
        // The header is built as for a trade packet, except that the message type is 0.
        mMsgType = 0;
    }

    @Override
    public byte[] packingBody() throws Exception {
        // The body is the request parameters as JSON text, passed with mode 0 and no key.
        return simpleEncryptToBody(0, new JSONObject(mParam).toString(), null);
    }
}
