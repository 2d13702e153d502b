/*
 * Turns a SocketRequestBean into a binary trade request. The constructor takes the numeric trade
 * code and branch from the request's function number, and reads the company and system IDs from
 * its headers. packingBody serializes the parameters as JSON and encrypts them with the key held
 * by the given ConnectManager. packingHeader joins fixed-width fields in a set order and ends with
 * the server-channel bytes.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.Log;

import org.json.JSONObject;

public class TTradeRequestPacket extends RequestPacket {
    private int mTradeFuncNo;
    /**
     * Used only to fetch the encryption key, which is read again on every packingBody call.
     */
    ConnectManager mConnectManager;
    /**
     * Copied into an 8-byte header slot: shorter values are zero-padded, and a value longer than 8
     * bytes in the default charset makes System.arraycopy throw.
     */
    String mCompanyId; //8
    String mSystemId; //8位

    /**
     * The whole function number must parse as an int and its first character as a short, else
     * NumberFormatException; for example "300100" gives trade code 300100 and branch 3.
     */
    public TTradeRequestPacket(ConnectManager connectManager, SocketRequestBean requestBean) {
        super(requestBean);
        mConnectManager = connectManager;
        // 获取交易码
        mTradeFuncNo = Integer.parseInt(mJsonFuncNo);
        // 获取branchId
        mBranchId = Short.parseShort(mJsonFuncNo.substring(0, 1));
        // If the header lacks this key the field stays null, and packingHeader then fails at
        // getBytes.
        mCompanyId = requestBean.getHeader().get("companyId");
        mSystemId = requestBean.getHeader().get("systemId");
    }

    @Override
    public byte[] packingBody() throws Exception {
        // mParam is turned into its JSON text before encryption, so the body carries JSON and not
        // raw map entries.
        String paramStr = new JSONObject(mParam).toString();
        Log.d("trade msgType = " + mMsgType);
        String key = mConnectManager.getEncryptKey();
        return normalEncryptToBody(mMsgType, paramStr, key);
    }

    @Override
    public byte[] packingHeader() {
        byte[] msgTag = "TF".getBytes();
        byte[] version = ByteUtil.intToBytes(0x01000000);
        byte[] bMsgType = new byte[1];
        // Only the low 8 bits of the message type are kept; 258 would be sent as 2.
        bMsgType[0] = (byte) mMsgType;
        byte[] dataLength = ByteUtil.intToBytes(mDataLength);
        byte[] origDataLen = ByteUtil.intToBytes(mOrigDataLen);
        byte[] branchId = ByteUtil.shortToBytes(mBranchId);
        byte[] tradeFuncNo = ByteUtil.intToBytes(mTradeFuncNo);
        // Both 8-byte buffers start zero-filled, so unused trailing bytes go out as zeros.
        byte[] assetAccount = new byte[8];
        byte[] companyId = mCompanyId.getBytes();
        System.arraycopy(companyId, 0, assetAccount, 0, companyId.length);
        byte[] szSystemId = new byte[8];
        byte[] systemId = mSystemId.getBytes();
        System.arraycopy(systemId, 0, szSystemId, 0, systemId.length);
        byte[] flowNo = ByteUtil.intToBytes(mFlowNo);
        byte[] nEncyptKey = ByteUtil.intToBytes(0);
        byte[] nServiceType = new byte[1];
        nServiceType[0] = 1;

        // The append order sets the wire layout: 2+4+8+8+1+4+4+2+4+4+4+1 = 46 fixed bytes, then
        // the server-channel bytes.
        byte[] temp = msgTag;
        temp = ArrayUtil.addArray(temp, version);
        temp = ArrayUtil.addArray(temp, assetAccount);
        temp = ArrayUtil.addArray(temp, szSystemId);
        temp = ArrayUtil.addArray(temp, bMsgType);
        temp = ArrayUtil.addArray(temp, dataLength);
        temp = ArrayUtil.addArray(temp, origDataLen);
        temp = ArrayUtil.addArray(temp, branchId);
        temp = ArrayUtil.addArray(temp, tradeFuncNo);
        temp = ArrayUtil.addArray(temp, flowNo);
        temp = ArrayUtil.addArray(temp, nEncyptKey);
        temp = ArrayUtil.addArray(temp, nServiceType);
        temp = ArrayUtil.addArray(temp, buildServerChannelToHeader());
        return temp;
    }
}
