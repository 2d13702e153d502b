/*
 * Reads push data from the channels registered on the selector and splits it into frames: each
 * read is appended to the byte array attached to the key, and whole frames are cut from its front
 * and passed to WorkFactory with their message type. A frame is a 10-byte little-endian header
 * starting with the bytes 0x54 0x48, followed by a body of the length the header gives; bytes
 * short of a whole frame stay attached until the next read. The loop runs while the ConnectManager
 * is authed and the selector is set, and any exception, end of stream included, ends it through
 * handlerException.
 */
package com.android.jalvirex.framework.network.socket;

import com.android.thinkive.framework.network.socket.ConnectManager;

import android.content.Context;

import com.android.jalvirex.framework.push.TcpClient;
import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;
import com.android.jalvirex.framework.push.workers.WorkFactory;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * 推送接收 NIO方式
 */
public class PushDataReceiveThread implements Runnable {

    private Selector mSelector;
    private Context mContext;
    public static final String TAG = "======socket=======";
    /**
     * Reused for every read, so one read takes at most 4096 bytes and a longer frame is assembled
     * across reads in the key's attachment.
     */
    private final ByteBuffer bufferCache = ByteBuffer.allocate(4096);
    private ConnectManager connectManager;

    public PushDataReceiveThread(ConnectManager connectManager, Selector selector, Context context) {
        mContext = context;
        mSelector = selector;
        this.connectManager = connectManager;
    }

    @Override
    public void run() {
        doNioReceive();
    }

    private void doNioReceive() {
        try {
            while (connectManager.isAuthed() && mSelector != null) {
                // Waits at most 10 ms, so while idle the loop re-checks isAuthed and the selector
                // about every 10 ms.
                int select = mSelector.select(10);
                if (select == 0)
                    continue;
                Iterator<SelectionKey> iterator = mSelector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    connectManager.mRouteCheckTimestamp = System.currentTimeMillis();
                    SelectionKey key = iterator.next();
                    if ((key.readyOps() & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
                        // 服务器可读取消息:得到事件发生的Socket通道
                        SocketChannel channel = (SocketChannel) key.channel();
                        bufferCache.clear();
                        int length = channel.read(bufferCache);
                        // End of stream cancels the key, closes the channel and ends the thread
                        // through the exception handler.
                        if (length == -1) {
                            key.cancel();
                            channel.close();
                            throw new EOFException("end of stream");
                        }
                        if (length < 0)
                            break;
                        byte[] array;
                        // The attachment holds bytes from earlier reads not yet consumed as
                        // frames; null means none are pending.
                        byte[] attachment = (byte[]) key.attachment();
                        if (attachment == null) {
                            array = new byte[length];
                        } else {
                            array = grow(attachment, length);
                        }
                        // New bytes go after the pending ones: with 6 pending and 10 read, the
                        // 16-byte array gets the read at offset 6.
                        System.arraycopy(bufferCache.array(), 0, array, array.length - length,
                                length);
                        bufferCache.clear();
                        key.attach(array);
                        // Example: 30 buffered bytes whose header gives dataLen 12 yield one
                        // 22-byte frame and leave 8 bytes; on the next pass 8 is under the 10-byte
                        // header, so those bytes stay attached for the next read if they start
                        // with the marker.
                        while (true) {
                            boolean flag = true;
                            byte[] data = (byte[]) key.attachment();
                            if (data.length >= 2) {
                                ByteBuffer byteBuffer = ByteBuffer.wrap(data, 0, 2);
                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                byte[] msgHead = new byte[2];
                                byteBuffer.get(msgHead);
                                // A buffer whose first two bytes are not 0x54 0x48 is dropped
                                // whole at the null attach below.
                                if (msgHead[0] != 0x54 || msgHead[1] != 0x48)
                                    flag = false;
                                if (flag) {
                                    byteBuffer.clear();
                                    if (data.length >= 10) {
                                        ByteBuffer head = ByteBuffer.wrap(data, 0, 10);
                                        head.order(ByteOrder.LITTLE_ENDIAN);
                                        BusinessPackHead h = PriceProtocolUtil.packHeadBuffer(head);
                                        int dataLen = h.getDataLen();
                                        // Oversized or unmarked frames are discarded together
                                        // with the buffered bytes.
                                        if (dataLen > 1024 * 1024)
                                            flag = false;
                                        // With too few bytes for the whole frame, the buffer stays
                                        // attached and parsing waits for the next read.
                                        if (flag && (data.length >= dataLen + 10)) {
                                            array = new byte[dataLen + 10];
                                            System.arraycopy(data, 0, array, 0, dataLen + 10);
                                            // The wrapped buffer starts at offset 10 and ends at
                                            // 10 + dataLen, so the worker sees only the body.
                                            ByteBuffer byteBufferPack = ByteBuffer.wrap(array, 10,
                                                    dataLen);
                                            byteBufferPack.order(ByteOrder.LITTLE_ENDIAN);
                                            TcpClient.lastReceiveTime = System.currentTimeMillis();
                                            WorkFactory.getWorkerProcess(h.getMsgType(),
                                                    byteBufferPack);
                                            // The bytes after the frame, possibly none, become the
                                            // new attachment, and continue parses the next frame
                                            // from them.
                                            byte[] dataTemp = new byte[data.length
                                                    - (dataLen + 10)];
                                            System.arraycopy(data, dataLen + 10, dataTemp, 0,
                                                    data.length - (dataLen + 10));
                                            key.attach(dataTemp);
                                            continue;
                                        }
                                    }
                                }
                            }
                            if (!flag)
                                key.attach(null);
                            key.interestOps(SelectionKey.OP_READ);
                            break;
                        }
                    }
                    // Removing the key from the selected set keeps the next select from reporting
                    // it again without new readiness.
                    iterator.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The catch sits outside the loop, so any failure ends this thread; handlerException
            // then closes the connection and reconnects.
            connectManager.handlerException("TAG-3");
        }
    }

    /**
     * Returns a copy of array with grows zero bytes added at the end, which the caller fills with
     * the new read.
     */
    public byte[] grow(byte[] array, int grows) {
        byte[] newArray = new byte[array.length + grows];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * Replaces the selector polled by the loop; a null selector ends the loop at its next check.
     */
    public void setSelector(Selector selector) {
        mSelector = selector;
    }
}
