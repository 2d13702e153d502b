/*
 * Handles the session packet that begins authentication. The 8-byte header holds a 4-byte error
 * number and a 4-byte body length, and the body is a session id. parseBodyData derives a password
 * from that id, installs a BuildAuthState on the connection manager and sends its request.
 * parseHeaderData must run first because it sets dataLen.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.state.BuildAuthState;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.EncryptUtil;

import java.nio.ByteBuffer;

public class SessionPacketHandler implements IPacketHandler {
    int dataLen;

    private static String mAuthUserName = "jalvirex";
    private static String mAuthPassword = "YOUR_AUTH_PASSWORD";

    ConnectManager connectManager;

    public SessionPacketHandler(ConnectManager connectManager) {
        this.connectManager = connectManager;
    }

    @Override
    public void parseBodyData(ByteBuffer data, SocketRequestBean request) throws Exception {
        byte[] datas_byte = new byte[dataLen];
        data.get(datas_byte);
        // The session id is decoded with the platform default charset, unlike the GBK used by the
        // other handlers.
        String session_id = new String(datas_byte);

        String password = EncryptUtil.encryptPwd(session_id, mAuthUserName, mAuthPassword);
        BuildAuthState authState = new BuildAuthState(connectManager, mAuthUserName, password);
        // The new state is installed before its request is sent, so the reply is parsed by the
        // auth state and not by this handler.
        connectManager.setState(authState);
        authState.request(connectManager);
    }

    @Override
    public void parseHeaderData(byte[] header) {
        byte[] temp = ArrayUtil.cutArray(header, 0, 4);
        int errorNo = ByteUtil.bytesToInt(temp);
        temp = ArrayUtil.cutArray(header, 4, 8);
        dataLen = ByteUtil.bytesToInt(temp);

    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public int returnHeaderLength() {
        return 8;
    }
}
