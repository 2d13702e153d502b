/*
 * Parses a probe reply. The 10-byte header holds a 2-byte GBK tag, a 4-byte message type and a
 * 4-byte body length, and the body is kept as trimmed GBK text. Callers read the results through
 * the returnSite getters after both parse methods have run. The address given to the constructor
 * appears only in log output.
 */
package com.android.thinkive.framework.network.packet.handler;

import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;

import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SpeedPacketHandler implements IPacketHandler {
    int msgType;
    int dataLen;
    boolean enabled;
    /**
     * bodyStr starts as an empty string rather than null, so returnSiteBodyStr never returns null.
     */
    String mUrlAddress, bodyStr = "";
    InputStream mInput;

    public SpeedPacketHandler(InputStream Input, String UrlAddress) {
        // enabled is set to true here, and nothing in this class changes it afterwards.
        enabled = true;
        mInput = Input;
        mUrlAddress = UrlAddress;
    }

    @Override
    public void parseBodyData(ByteBuffer data, SocketRequestBean request) throws Exception {
        byte[] datas_byte = new byte[dataLen];
        data.get(datas_byte);
        bodyStr = new String(datas_byte, "GBK");
        bodyStr = bodyStr.trim();
        Log.w("speed bodyStr = " + bodyStr);
    }

    @Override
    public void parseHeaderData(byte[] header) {
        String tag = null;
        byte[] temp = ArrayUtil.cutArray(header, 0, 2);
        try {
            // An encoding failure is only printed; tag then stays null, and tag is used only in
            // the log line below.
            tag = new String(temp, "GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        temp = ArrayUtil.cutArray(header, 2, 6);
        msgType = ByteUtil.bytesToInt(temp);
        temp = ArrayUtil.cutArray(header, 6, 10);
        // dataLen tells the caller how many body bytes to supply; parseBodyData reads exactly that
        // many from the buffer.
        dataLen = ByteUtil.bytesToInt(temp);
        Log.w("speed Header mUrlAddress = " + mUrlAddress + ",tag = " + tag + " msgType = " + msgType + " dataLen = " + dataLen);
    }

    @Override
    public int returnDataLength() {
        return dataLen;
    }

    @Override
    public int returnHeaderLength() {
        return 10;
    }

    public int returnSiteMsgType() {
        return msgType;
    }

    public String returnSiteBodyStr() {
        return bodyStr;
    }

    public boolean returnSiteEnabled() {
        return enabled;
    }

}
