/*
 * Builds the random-number verification packet. A session key is derived from the local and server
 * random numbers, and the body is the server random number encrypted with that key. mVityifyMode
 * picks SM4 for "3" and AES for any other value, and also sets the mode integer written into the
 * "TH" header. packingBody must run before packingHeader because it fills mOrigDataLen and
 * mDataLength. getEncryptKey returns null until packingBody has run.
 */
package com.android.jalvirex.framework.network.packet;

import com.android.thinkive.framework.network.packet.IPacket;

import android.text.TextUtils;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.SM4Util;

import java.io.OutputStream;

/**
 * 交易相关的随机数校验包
 * <p>
 */

public class VerifyRandNumPacket implements IPacket {
    String mLocalRandNum;
    String mServerRandNum;
    String mEncryptKey;
    ConnectManager mConnectManager;
    int mDataLength;
    int mOrigDataLen;
    String mVityifyMode; //3为SM4加密,其余为AES加密,默认2

    public VerifyRandNumPacket(String localRandomNum, String serverRandomNum, ConnectManager connectManager) {
        mLocalRandNum = localRandomNum;
        mServerRandNum = serverRandomNum;
        mConnectManager = connectManager;
        // An empty mode from the connection falls back to "2", which uses AES.
        mVityifyMode = connectManager.getVityifyMode();
        if (TextUtils.isEmpty(mVityifyMode)) {
            mVityifyMode = String.valueOf(2);
        }
    }

    @Override
    public int getFlowNo() {
        // This packet carries no sequence, so its flow number is always 0.
        return 0;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    @Override
    public byte[] packingBody() throws Exception {
        // Hashes the local number, the server number and the fixed "1111" suffix joined as one
        // string.
        String mMD5Str = EncryptUtil.encryptToMD5(mLocalRandNum + mServerRandNum + "1111");

        String p = "";
        // 证券使用TK开头作为加密key和校验头
        if (SocketType.T_TRADE != mConnectManager.getSocketType()) {
            // The key prefix is "TK" for TK_SOCKET, A_2, BF_2, BF_3 and HK_2, and "TF" for T_TRADE
            // and every other socket type.
            if (SocketType.TK_SOCKET == mConnectManager.getSocketType() ||
                    SocketType.A_2 == mConnectManager.getSocketType() ||
                    SocketType.BF_2 == mConnectManager.getSocketType() ||
                    SocketType.BF_3 == mConnectManager.getSocketType() ||
                    SocketType.HK_2 == mConnectManager.getSocketType()
            )

            {
                p = "TK";
            } else
            {
                p = "TF";
            }
        } else {
            p = "TF";
        }
        // Drops the first and last digest characters and puts the two-letter prefix in front. For
        // a 32-character digest this gives 2 + 30 = 32 characters.
        mEncryptKey = p + mMD5Str.substring(1, mMD5Str.length() - 1);
        // The header's original length field carries the derived key length, not the length of the
        // encrypted random number.
        mOrigDataLen = mEncryptKey.length();
        byte[] data;
        // Modes "1" and "2" and the default branch all AES-encrypt with the key's default-charset
        // bytes; only "3" uses SM4.
        switch(mVityifyMode){
            case "1":
                byte[] key = mEncryptKey.getBytes();
                data = AESUtil.encrypt(mServerRandNum.getBytes(), key);
                break;
            case "2":
                byte[] key2 = mEncryptKey.getBytes();
                data = AESUtil.encrypt(mServerRandNum.getBytes(), key2);
                break;

            case "3":
                data = SM4Util.builder(mEncryptKey).encryptData_ECB_Bytes(mServerRandNum.getBytes());
                break;
            default:
                byte[] key3 = mEncryptKey.getBytes();
                data = AESUtil.encrypt(mServerRandNum.getBytes(), key3);
        }
        mDataLength = data.length;
        return data;
    }

    @Override
    public byte[] packingHeader() {

        byte[] msgTag = {'T', 'H'};
        byte[] bytes;
        switch(mVityifyMode){
            case "1":
                // The mode integer is 6 for AES modes and 8 for SM4 mode "3".
                bytes = ByteUtil.intToBytes(6);
                break;
            case "2":
                bytes = ByteUtil.intToBytes(6);
                break;
            case "3":
                bytes = ByteUtil.intToBytes(8);
                break;
            default:
                bytes = ByteUtil.intToBytes(6);
        }
        byte[] origDataLen = ByteUtil.intToBytes(mOrigDataLen);
        byte[] dataLength = ByteUtil.intToBytes(mDataLength);
        // The header is "TH", then the mode integer, then the original length, then the body
        // length, with the original length placed before the body length.
        byte[] temp = msgTag;
        temp = ArrayUtil.addArray(temp, bytes);
        temp = ArrayUtil.addArray(temp, origDataLen);
        temp = ArrayUtil.addArray(temp, dataLength);
        return temp;
    }

    @Override
    public void sendPacket(OutputStream outputStream) throws Exception {
        // The body is packed before the header, so the header reads the lengths this call just
        // set.
        byte[] bytes = packingBody();
        byte[] sendBytes = ArrayUtil.addArray(packingHeader(), bytes);
        outputStream.write(sendBytes);
        outputStream.flush();
    }
}
