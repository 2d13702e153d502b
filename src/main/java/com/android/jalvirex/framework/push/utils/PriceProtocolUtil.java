/*
 * Converts packages to and from little-endian bytes: packRequest sizes a buffer at ten header
 * bytes plus body capacity and writes T, H, msgType, length, body; receiveFixedData fills a
 * caller's buffer from a socket and flips it for packHeadBuffer to decode. Also derives an
 * eight-character key and forwards connection errors.
 */
package com.android.jalvirex.framework.push.utils;

import android.content.Context;

import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.utils.manger.PushMessageManger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class PriceProtocolUtil {
    private static final int PACK_HEAD_SIZE = BusinessPackHead.HEAD_SIZE;


    /**
     * 由字符串经两次MD5生成8位key
     */
    public static String getCipherKey(String key) {
        // Hashes the input, swaps the 16-character halves of the result, hashes again and keeps
        // the first 8 characters; the first result needs at least 32 characters or substring
        // throws.
        MD5 md5 = new MD5();
        String md5Key = md5.getMD5ofStr(key);
        md5Key = md5Key.substring(16, 32) + md5Key.substring(0, 16);
        md5Key = md5.getMD5ofStr(md5Key);
        md5Key = md5Key.substring(0, 8);
        return md5Key;
    }

    /**
     * 组包结构体转换为ByteBuffer对象
     *
     * @param bbp 组包结构体
     * @param data 数据
     * @return ByteBuffer
     */
    private static ByteBuffer packData2Buffer(BusinessPackage bbp, ByteBuffer data) {
        // The head's dataLen is not written; the length field comes from the body's capacity.
        data.order(ByteOrder.LITTLE_ENDIAN);

        // 组合头部
        data.put(bbp.getHead().getT()).put(bbp.getHead().getH());
        data.putInt(bbp.getHead().getMsgType());

        if (bbp.getBody() == null || bbp.getBody().capacity() == 0) {
            data.putInt(0);
        } else {
            data.putInt(bbp.getBody().capacity());
            // put copies the body's remaining bytes and advances its position, so the body must
            // already be flipped; e.g. a 24-byte body gives a 34-byte packet.
            data.put(bbp.getBody());
        }
        ((Buffer) data).flip();
        return data;
    }

    /**
     * Reads in the buffer's current byte order, so set little-endian first; fewer than ten
     * remaining bytes throw BufferUnderflowException.
     */
    public static BusinessPackHead packHeadBuffer(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        BusinessPackHead rsp1 = new BusinessPackHead();

        rsp1.setT(data.get());
        rsp1.setH(data.get());

        int iResult = data.getInt();
        rsp1.setMsgType(iResult);

        iResult = data.getInt();
        rsp1.setDataLen(iResult);

        return rsp1;
    }

    /**
     * 组包
     *
     * @param bbp 组包体
     * @return ByteBuffer
     */
    public static ByteBuffer packRequest(BusinessPackage bbp) {

        int iLen = PACK_HEAD_SIZE;

        if (bbp.getBody() != null) {
            iLen += bbp.getBody().capacity();
        }

        ByteBuffer data = ByteBuffer.allocate(iLen);
        data = packData2Buffer(bbp, data);

        return data;
    }

    /**
     * 接收数据
     *
     * @param channel SocketChannel
     * @param data ByteBuffer
     * @param length int
     * @return boolean
     */
    public static boolean receiveFixedData(SocketChannel channel, ByteBuffer data, int length) {
        if (!channel.isConnected()) {
            return false;
        }

        if (data == null) {
            return false;
        }

        data.order(ByteOrder.LITTLE_ENDIAN);
        int iSize = 0;
        // Loops until at least length bytes arrive, retrying on 0-byte reads; end of stream or
        // IOException returns false. A roomier buffer may take more than length bytes.
        while (iSize < length) {
            int iTemp;
            try {
                iTemp = channel.read(data);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if (iTemp < 0) {
                // 对端已关闭连接
                return false;
            }
            if (iTemp == 0) {
                continue;
            } else {
                iSize += iTemp;
            }
        }
        ((Buffer) data).flip();
        return true;
    }

    //发送socket链接错误广播
    public static void sendPushConnectErrorBroadcast(Context context, String errorMsg) {
        if (context != null) {
            PushMessageManger.getInstance().sendMessage(0, context, errorMsg);
        }
    }
}
