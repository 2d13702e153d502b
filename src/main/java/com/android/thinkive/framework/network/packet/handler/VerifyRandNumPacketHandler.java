/*
 * Final step of the connection handshake. The server returns the client's random number encrypted
 * with the session key, and this handler decrypts it and compares it with the value given to the
 * constructor. A match moves the connection manager to ConnectSuccessState, marks it
 * authenticated, notifies connect listeners on the initializer's handler, stores the key for some
 * socket types and starts the success state's request. A mismatch throws. The 12-byte header holds
 * the original length at bytes 4 to 8 and the body length at 8 to 12.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.thinkive.framework.util.SM4Util;

import java.nio.ByteBuffer;

public class VerifyRandNumPacketHandler implements IPacketHandler {
    int dataLen;
    int origDataLen;

    String mClientRandNum;
    String mEncryptKey;
    /**
     * Mode "3" selects SM4 decryption; any other value, including the default "2", selects AES
     * with no padding.
     */
    String mVityifyMode;
    ConnectManager connectManager;

    public VerifyRandNumPacketHandler(ConnectManager connectManager, String rand_num, String key) {
        mClientRandNum = rand_num;
        mEncryptKey = key;
        this.connectManager = connectManager;
        mVityifyMode = connectManager.getVityifyMode();
        // TextUtils.isEmpty is true for null as well, so mVityifyMode is never null and the String
        // switch below cannot fail on it.
        if (TextUtils.isEmpty(mVityifyMode)) {
            mVityifyMode = "2";
        }
    }

    private void notifyObservers() {
        // Posting to the handler runs the observers on that handler's thread rather than on the
        // thread that parsed the packet.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (NetWorkService.SocketConnectListener observer : NetWorkService.getInstance().getSocketConnectObservers()
                        .values()) {
                    // Null entries in the observer map are skipped; every other observer gets the
                    // connection's name and address.
                    if (observer != null) {
                        observer.onConnectSuccess(connectManager.getUrlName(), connectManager.getAddress());
                    }
                }
            }
        });
    }

    @Override
    public void parseBodyData(ByteBuffer data, SocketRequestBean request) throws Exception {
        byte[] datas_byte = new byte[dataLen];
        data.get(datas_byte);
        byte[] decryt_data;
        switch (mVityifyMode) {
            case "3":
                SM4Util sm4Util = SM4Util.builder(mEncryptKey);
                //SM4加密
                decryt_data = sm4Util.decryptData_ECB_Bytes(datas_byte);
                break;
            default:
                decryt_data = AESUtil.decryptWithNoPadding(datas_byte, mEncryptKey.getBytes());
                break;
        }
        String rand_num = new String(decryt_data, "GBK");
        // Trimming removes trailing fill left by the no-padding decrypt. For example, "123456"
        // followed by two zero bytes becomes "123456" before the comparison.
        rand_num = rand_num.trim();

        if (mClientRandNum.equals(rand_num)) {
            ConnectSuccessState successState = new ConnectSuccessState(connectManager);
            // The state and the authenticated flag are set before observers are notified and
            // before the success request is sent, so both already see a connected manager.
            connectManager.setState(successState);
            connectManager.setIsAuthed(true);

            notifyObservers();

            // Only these six socket types keep the key on the connection manager. The TK and
            // T_TRADE handlers read it back through getEncryptKey to decode later responses.
            if (SocketType.TK_SOCKET == connectManager.getSocketType()
                    || SocketType.A_2 == connectManager.getSocketType()
                    || SocketType.BF_2 == connectManager.getSocketType()
                    || SocketType.BF_3 == connectManager.getSocketType()
                    || SocketType.HK_2 == connectManager.getSocketType()
                    || SocketType.T_TRADE == connectManager.getSocketType()) {
                connectManager.setEncryptKey(mEncryptKey);
            }

            successState.request(connectManager);
        } else {
            // On a mismatch the state is left unchanged and the exception propagates to the caller
            // of parseBodyData.
            throw new Exception("随机数校验失败!");
        }
    }

    @Override
    public void parseHeaderData(byte[] header) {
        byte[] temp = ArrayUtil.cutArray(header, 4, 8);
        origDataLen = ByteUtil.bytesToInt(temp);

        temp = ArrayUtil.cutArray(header, 8, 12);
        // dataLen sets how many encrypted bytes parseBodyData reads.
        dataLen = ByteUtil.bytesToInt(temp);
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public int returnHeaderLength() {
        return 12;
    }

}
