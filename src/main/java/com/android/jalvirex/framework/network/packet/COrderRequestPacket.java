/*
 * Builds a trade request packet. The constructor takes the function number from the request and
 * uses its first digit as the branch id. packingBody serialises the request parameters to a JSON
 * string and passes it to simpleEncryptToBody, together with the message type and the AES key held
 * by the COrderSocketHelper singleton. packingHeader lays out a "TD"-prefixed header from these
 * same fields.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.jalvirex.framework.network.socket.COrderSocketHelper;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.Log;

import org.json.JSONObject;

public class COrderRequestPacket extends RequestPacket {


    private int mTradeFuncNo;

    public COrderRequestPacket(SocketRequestBean requestBean) {
        super(requestBean);
        // mJsonFuncNo must be a decimal integer string, or parseInt throws NumberFormatException
        // and no packet is created. For "301501" the trade function number is 301501 and the
        // branch id is 3.
        mTradeFuncNo = Integer.parseInt(mJsonFuncNo);
        // 分支号取功能号的首位
        mBranchId = Short.parseShort(mJsonFuncNo.substring(0, 1));
    }

    /**
     * 交易包包体
     */
    @Override
    public byte[] packingBody() throws Exception {
        // mParam is wrapped in a JSONObject so the body carries the parameters as one JSON string.
        // The key order in that string is not fixed.
        JSONObject originObj = new JSONObject(mParam);
        String paramStr = originObj.toString();

        Log.d("trade msgType = " + mMsgType);
        return simpleEncryptToBody(mMsgType, paramStr, COrderSocketHelper.getInstance().getAESKey());
    }

    /**
     * 交易包包头
     */
    @Override
    public byte[] packingHeader() {
        byte[] preFixBytes = "TD".getBytes();
        byte[] canRoBytes = ByteUtil.intToBytes(0x00010000);//重要，为protocol
        byte[] protocolTypeBytes = new byte[1];
        protocolTypeBytes[0] = (byte) mMsgType;
        // Both length fields are written from the same mDataLength, so the header carries that
        // value twice.
        byte[] dataLenBytes = ByteUtil.intToBytes(mDataLength);
        byte[] origLenBytes = ByteUtil.intToBytes(mDataLength);

        byte[] branchNoBytes = ByteUtil.shortToBytes(mBranchId);

        byte[] tradeFuncNoBytes = ByteUtil.intToBytes(mTradeFuncNo);//交易功能号
        byte[] subSysNoBytes = ByteUtil.intToBytes(mFlowNo);
        byte[] fundAccountBytes = ByteUtil.intToBytes(0);

        // The fields are appended in a fixed order: prefix, protocol int, message-type byte, the
        // two lengths, branch id, trade function number, flow number and a zero int. The inherited
        // channel bytes come last.
        byte[] packetbody = ArrayUtil.addArray(preFixBytes, canRoBytes);
        packetbody = ArrayUtil.addArray(packetbody, protocolTypeBytes);
        packetbody = ArrayUtil.addArray(packetbody, dataLenBytes);
        packetbody = ArrayUtil.addArray(packetbody, origLenBytes);
        packetbody = ArrayUtil.addArray(packetbody, branchNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, tradeFuncNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, subSysNoBytes);
        packetbody = ArrayUtil.addArray(packetbody, fundAccountBytes);

        byte[] channelbytes = buildServerChannelToHeader(8);
        packetbody = ArrayUtil.addArray(packetbody, channelbytes);

        return packetbody;
    }
}
