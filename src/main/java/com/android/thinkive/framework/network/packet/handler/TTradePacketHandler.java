/*
 * Response handler for a 60-byte header. Byte 4 is the message type, followed by the body length,
 * original length and function number; the flow number sits at bytes 35 to 39 and the response
 * code at 39 to 43. parseBodyData decrypts with the connection manager's encrypt key, broadcasts
 * pushes (flow number -1), and otherwise hands the JSON to responseCallBack and then caches it.
 * Unlike the TK handler, it has no signature check.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class TTradePacketHandler extends ResponsePacketHandler {

    public TTradePacketHandler(ConnectManager connectManager) {
        mConnectManager = connectManager;
    }

    public void parseBodyData(ByteBuffer data, SocketRequestBean request) {
        JSONObject obj = null;
        try {
            byte[] datas_byte = new byte[dataLen];
            data.get(datas_byte);

            String encryptKey = mConnectManager.getEncryptKey();
            // decryptResponseDatas returns an empty object rather than null on failure, so a zero
            // code still delivers that empty object to the listener as a success.
            obj = decryptResponseDatas(msgType, datas_byte, encryptKey);
            if (flowNo == -1) {
                pushMessageHandler(obj.toString());
                return;
            }
        } catch (Exception e) {
            // If reading the body throws, obj stays null, and the callback below reports the
            // -100008 error for a zero code.
            e.printStackTrace();
        }
        responseCallBack(request, obj, responseCode);
        // 保存数据缓存
        cacheData(obj, request);
    }

    public void parseHeaderData(byte[] header) {
        byte[] temp = ArrayUtil.cutArray(header, 4, 5);
        msgType = temp[0];

        temp = ArrayUtil.cutArray(header, 5, 9);
        dataLen = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 9, 13);
        origDataLen = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 15, 19);
        funcNo = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 35, 39);
        // In this layout the flow number follows a gap after the function number, at offset 35
        // rather than 19 as in TradePacketHandler.
        flowNo = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 39, 43);
        responseCode = ByteUtil.bytesToInt(temp);
        // Every parsed header is logged at error level.
        Log.e("TF packet funcNo = " + funcNo + " msgType = " + msgType + " dataLen = " + dataLen + " origDataLen = " + origDataLen + " responseCode = " + responseCode + " flowNo = " + flowNo);
    }

    @Override
    public int returnHeaderLength() {
        return 60;
    }

}
