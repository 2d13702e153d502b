/*
 * Builds the "TK" securities request. The body is the request params as JSON, passed through
 * normalEncryptToBody with the connection's encrypt key and msgType. The header is a fixed
 * sequence of binary fields, ending with a 16-character signature and the server-channel trailer.
 * The constructor derives the trade function number and branch id from funcNo, so funcNo must be
 * numeric. The signature is an MD5 over the key bytes followed by a newly packed body, so every
 * header build packs the body once more.
 */
package com.android.jalvirex.framework.network.packet;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.StringUtils;

import org.json.JSONObject;

/**
 * 证券的协议
 * <p>
 */

public class TKSocketRequestPacket extends RequestPacket {
    private int mTradeFuncNo;
    ConnectManager mConnectManager;
    String mCompanyId; // 8位
    String mSystemId; // 16位

    /**
     * 构造方法
     *
     * @param requestBean 请求的bean封装了请求的参数
     */
    public TKSocketRequestPacket(ConnectManager connectManager, SocketRequestBean requestBean) {
        // The superclass extracts funcNo, which is then parsed. For example, "301501" gives trade
        // function 301501 and branch id 3 from its first digit. A missing or non-numeric funcNo
        // makes the parse throw.
        super(requestBean);
        mConnectManager = connectManager;
        // 获取交易码
        mTradeFuncNo = Integer.parseInt(mJsonFuncNo);
        // 获取branchId
        mBranchId = Short.parseShort(mJsonFuncNo.substring(0, 1));
        // The request header must be present; companyId and systemId are later GBK-encoded into
        // fixed 8-byte and 16-byte fields.
        mCompanyId = requestBean.getHeader().get("companyId");
        mSystemId = requestBean.getHeader().get("systemId");
    }

    private String buildSignature(){
        String signature = "";
        try {
            byte[] encryptKey = StringUtils.getBytesGBK(mConnectManager.getEncryptKey());
            byte[] bodyData = packingBody();
            byte[] sign = ArrayUtil.addArray(encryptKey, bodyData);
            signature = EncryptUtil.encryptToMD5(sign);
            // Keeps the first 16 characters of the digest. If any step throws, the signature stays
            // "", and the header gets no signature bytes and is 16 bytes shorter.
            signature = signature.substring(0,16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * 将请求的参数封装按照自定义协议,并加密
     *
     * @return 用户网络传输的数据
     */
    @Override
    public byte[] packingBody() throws Exception {
        // The param map is serialized as a JSON object, and the connection's current encrypt key
        // is passed to the msgType transform.
        String paramStr = new JSONObject(mParam).toString();
        String key = mConnectManager.getEncryptKey();
        return normalEncryptToBody(mMsgType, paramStr, key);
    }

    @Override
    public byte[] packingHeader() {
        byte[] msgTag = "TK".getBytes();
        String secuVersion = ConfigManager.getInstance().getSystemConfigValue("socketVersion");
        if (TextUtils.isEmpty(secuVersion)) {
            secuVersion = "0x01000000";
        }
        // Drops the first two characters (the "0x" of the default) and reads the rest as
        // hexadecimal, so a configured version needs the same two-character prefix.
        byte[] version = ByteUtil.intToBytes(Integer.parseInt(secuVersion.substring(2), 16));
        byte[] bMsgType = new byte[1];
        bMsgType[0] = (byte) mMsgType;
        byte[] dataLength = ByteUtil.intToBytes(mDataLength);
        byte[] origDataLen = ByteUtil.intToBytes(mOrigDataLen);
        byte[] branchId = ByteUtil.shortToBytes(mBranchId);
        byte[] tradeFuncNo = ByteUtil.intToBytes(mTradeFuncNo);
        // The companyId GBK bytes are copied into a zero-filled 8-byte field. Longer input makes
        // System.arraycopy throw; the same rule holds for systemId and its 16 bytes.
        byte[] assetAccount = new byte[8];
        byte[] companyId = StringUtils.getBytesGBK(mCompanyId);
        System.arraycopy(companyId, 0, assetAccount, 0, companyId.length);
        byte[] szSystemId = new byte[16];
        byte[] systemId = StringUtils.getBytesGBK(mSystemId);
        System.arraycopy(systemId, 0, szSystemId, 0, systemId.length);
        byte[] flowNo = ByteUtil.intToBytes(mFlowNo);
        byte[] nEncyptKey = ByteUtil.intToBytes(0);
        byte[] nServiceType = new byte[1];//服务类型
        nServiceType[0] = (byte) (1);
        // Computing the signature packs the body a second time, on top of the packingBody call
        // made by sendPacket.
        byte[] signature = StringUtils.getBytesGBK(buildSignature());
        // 将各个部分拼装起来
        byte[] temp = msgTag;
        // The append order sets the wire layout: tag, flowNo, version, company, system, msgType,
        // dataLength, origDataLen, branchId, tradeFuncNo, key field, service type, signature,
        // trailer.
        temp = ArrayUtil.addArray(temp, flowNo);
        temp = ArrayUtil.addArray(temp, version);
        temp = ArrayUtil.addArray(temp, assetAccount);
        temp = ArrayUtil.addArray(temp, szSystemId);
        temp = ArrayUtil.addArray(temp, bMsgType);
        temp = ArrayUtil.addArray(temp, dataLength);
        temp = ArrayUtil.addArray(temp, origDataLen);
        temp = ArrayUtil.addArray(temp, branchId);
        temp = ArrayUtil.addArray(temp, tradeFuncNo);
        temp = ArrayUtil.addArray(temp, nEncyptKey);
        temp = ArrayUtil.addArray(temp, nServiceType);
        temp = ArrayUtil.addArray(temp, signature);
        temp = ArrayUtil.addArray(temp, buildServerChannelToHeader());
        return temp;
    }
}
