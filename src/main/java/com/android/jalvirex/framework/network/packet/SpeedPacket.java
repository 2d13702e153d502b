package com.android.jalvirex.framework.network.packet;

import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.ByteUtil;
import com.android.jalvirex.framework.util.StringUtils;
import com.android.thinkive.framework.network.packet.IPacket;

import java.io.OutputStream;

/**
 * 测速包：只有 10 字节包头（"TK"、消息类型、包体长度 0），服务器按类型回应站点信息
 */
public class SpeedPacket implements IPacket {
    private final int mMsgType;

    public SpeedPacket(int msgType) {
        mMsgType = msgType;
    }

    @Override
    public int getFlowNo() {
        // Always 0, the same for every speed packet.
        return 0;
    }

    @Override
    public byte[] packingHeader() {
        // Header is the 2 bytes of "TK", the 4-byte little-endian message type, then a 4-byte body
        // length of 0, for 10 bytes in all.
        byte[] header = ArrayUtil.addArray(StringUtils.getBytesGBK("TK"), ByteUtil.intToBytes(mMsgType));
        return ArrayUtil.addArray(header, ByteUtil.intToBytes(0));
    }

    @Override
    public byte[] packingBody() {
        return new byte[0];
    }

    @Override
    public void sendPacket(OutputStream out) throws Exception {
        // Only the header is written, which matches the zero body length it declares.
        out.write(packingHeader());
        out.flush();
    }
}
