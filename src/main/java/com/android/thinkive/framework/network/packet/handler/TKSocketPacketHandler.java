/*
 * Response handler for an 84-byte header. The flow number comes first, followed at fixed offsets
 * by the message type, body length, original length, function number, response code and a
 * 16-character signature. Before decoding, the body is checked: the MD5 of the connection's
 * encrypt key bytes followed by the body, cut to its first 16 characters, must equal the header
 * signature. The same key then decrypts the body.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.Log;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class TKSocketPacketHandler extends ResponsePacketHandler {

    public TKSocketPacketHandler(ConnectManager connectManager) {
        mConnectManager = connectManager;
    }

    public void parseBodyData(ByteBuffer data, SocketRequestBean request) {
        JSONObject obj = null;
        try {
            byte[] datas_byte = new byte[dataLen];
            data.get(datas_byte);

            String md5 = mConnectManager.getEncryptKey();
            byte[] sign_byte = md5.getBytes("GBK");

            String signMD5str = EncryptUtil.encryptToMD5(ArrayUtil.addArray(sign_byte,
                    datas_byte)).substring(0, 16);
            // On a signature mismatch the callback gets null JSON. A zero code therefore becomes
            // the -100008 error, a non-zero code sends null to the listener, and nothing is
            // cached.
            if (!signature.equals(signMD5str)) {
                Log.e("socket验签失败，本地求出的MD5：" + signMD5str + "，服务器响应头的MD5：" + signature);
                responseCallBack(request, null, responseCode);
                return;
            }
            obj = decryptResponseDatas(msgType, datas_byte, md5);
            // Push messages (flow number -1) are broadcast instead of being answered, so no
            // callback runs and nothing is cached.
            if (flowNo == -1) {
                pushMessageHandler(obj.toString());
                return;
            }
        } catch (Exception e) {
        }
        // An exception earlier in the method leaves obj null. The callback then reports the
        // -100008 error for a zero code, and cacheData skips the null object.
        responseCallBack(request, obj, responseCode);
        // 保存数据缓存
        cacheData(obj, request);
    }

    public void parseHeaderData(byte[] header) {
        byte[] temp = ArrayUtil.cutArray(header, 0, 4);
        flowNo = ByteUtil.bytesToInt(temp);

        // The message type is one signed byte, so a value above 127 would become negative and
        // match no branch of decryptResponseDatas.
        temp = ArrayUtil.cutArray(header, 32, 33);
        msgType = temp[0];
        temp = ArrayUtil.cutArray(header, 33, 37);
        dataLen = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 37, 41);
        origDataLen = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 43, 47);
        funcNo = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 47, 51);
        responseCode = ByteUtil.bytesToInt(temp);

        // Bytes 52 to 68 give the 16 signature characters, decoded with the platform default
        // charset.
        temp = ArrayUtil.cutArray(header, 52, 68);
        signature = new String(temp);
    }

    @Override
    public int returnHeaderLength() {
        return 84;
    }

}
