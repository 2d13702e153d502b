/*
 * Builds the binary trade request whose header is tagged "TD". It parses the trade code and branch
 * from the function number the same way TTradeRequestPacket does. packingBody encrypts the JSON
 * parameters with the AES key from the TradeSocketHelper singleton. packingHeader joins a shorter
 * fixed header.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.TradeSocketHelper;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.StringUtils;

import org.json.JSONObject;

public class TradeRequestPacket extends RequestPacket {
    private int mTradeFuncNo;


    /**
     * Throws NumberFormatException unless the whole function number is an int and its first
     * character is a digit.
     */
    public TradeRequestPacket(SocketRequestBean requestBean) {
        super(requestBean);
        // 获取交易码
        mTradeFuncNo = Integer.parseInt(mJsonFuncNo);
        // 获取branchId
        mBranchId = Short.parseShort(mJsonFuncNo.substring(0, 1));
    }

    /**
     * 加密
     *
     * @return 用户网络传输的数据
     * @throws Exception 编码或加密异常
     */
    public byte[] packingBody() throws Exception {
        String paramStr = new JSONObject(mParam).toString();
        Log.d("trade msgType = " + mMsgType);
        // The key comes from the process-wide TradeSocketHelper, not from an injected manager, so
        // every instance uses the key current at call time.
        String key = TradeSocketHelper.getInstance().getAESKey();
        return simpleEncryptToBody(mMsgType, paramStr, key);
    }

    @Override
    public byte[] packingHeader() {
        // The tag is encoded in GBK, unlike the default-charset tag in TTradeRequestPacket.
        byte[] msgTag = StringUtils.getBytesGBK("TD");
        byte[] version = ByteUtil.intToBytes(0x10000);
        byte[] bMsgType = new byte[1];
        bMsgType[0] = (byte) mMsgType;
        byte[] dataLength = ByteUtil.intToBytes(mDataLength);
        byte[] origDataLen = ByteUtil.intToBytes(mDataLength);
        byte[] branchId = ByteUtil.shortToBytes(mBranchId);
        byte[] tradeFuncNo = ByteUtil.intToBytes(mTradeFuncNo);
        byte[] flowNo = ByteUtil.intToBytes(mFlowNo);
        byte[] dataKey = ByteUtil.intToBytes(0);
        
        // 将各个部分拼装起来
        byte[] temp = msgTag;
        // The fixed part is 2+4+1+4+4+2+4+4+4 = 29 bytes, followed by the channel bytes built with
        // argument 8.
        temp = ArrayUtil.addArray(temp, version);
        temp = ArrayUtil.addArray(temp, bMsgType);
        temp = ArrayUtil.addArray(temp, dataLength);
        temp = ArrayUtil.addArray(temp, origDataLen);
        temp = ArrayUtil.addArray(temp, branchId);
        temp = ArrayUtil.addArray(temp, tradeFuncNo);
        temp = ArrayUtil.addArray(temp, flowNo);
        temp = ArrayUtil.addArray(temp, dataKey);
        temp = ArrayUtil.addArray(temp, buildServerChannelToHeader(8));
        return temp;
    }
}
