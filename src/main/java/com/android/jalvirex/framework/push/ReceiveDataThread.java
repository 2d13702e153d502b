/*
 * Reads the quote socket through a NIO selector and splits the byte stream into packets. Each
 * packet has a 10-byte little-endian header that starts with the bytes 'T','H' and carries a
 * message type and a body length, followed by that many body bytes. Bytes not yet forming a whole
 * packet are kept as the selection key's attachment and joined with the next read. Each complete
 * packet is passed to WorkFactory by message type and refreshes TcpClient.lastReceiveTime, which
 * the heartbeat uses to detect silence. Any end-of-stream or exception clears TcpClient.sIsRun.
 */
package com.android.jalvirex.framework.push;

import android.content.Context;

import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;
import com.android.jalvirex.framework.push.workers.WorkFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**接收数据线程
 *
 */
public class ReceiveDataThread implements Runnable {
    public static final String TAG = "======socket=======";

    private Context mContext;
    private Selector mSelector;
    /**
     * Reused for every read, so one read takes at most 4096 bytes; anything larger arrives over
     * several reads.
     */
    private final ByteBuffer bufferCache = ByteBuffer.allocate(1024 * 4);

    ReceiveDataThread(Selector selector, Context context) {
        mContext = context;
        mSelector = selector;
    }

    /**
     * Lets the owner swap in a new selector without creating a new thread object.
     */
    public void setSelector(Selector selector) {
        mSelector = selector;
    }

    private void doNioReceive() {
        try {
            while (!isInterrupted() && TcpClient.isConnect() && mSelector != null) {
                // The 10 ms timeout makes the outer loop recheck interruption and connection state
                // even when no data arrives.
                int select = mSelector.select(10);
                if (select == 0) {
                    continue;
                }
                Set<SelectionKey> selectedKeys = mSelector.selectedKeys();
                Iterator<SelectionKey> iterator = selectedKeys.iterator();
                while (iterator.hasNext()) {
                    // Updated for every ready key, including keys that are not readable.
                    TcpClient.mRouteCheckTimestamp = System.currentTimeMillis();
                    SelectionKey key = iterator.next();
                    if ((key.readyOps() & SelectionKey.OP_READ) == SelectionKey // 读事件
                            .OP_READ) {
                        bufferCache.clear();
                        SocketChannel channel = (SocketChannel) key.channel();
                        int len = channel.read(bufferCache);
                        // A read of -1 means end of stream. The key is removed and cancelled, the
                        // channel is closed, the client is marked stopped, and the remaining keys
                        // are skipped.
                        if (len == -1) {
                            //出现错误，socket不可读
                            iterator.remove();
                            key.cancel();
                            channel.close();
                            TcpClient.sIsRun = false;
                            break;
                        } else if (len < 0) {
                            break;
                        }
                        // 取出附近的attachment
                        // 若服务器一次返回的消息时两个包，那么再次读到的buffer会是 p2 的消息包，这时需要从cache中取出p1的消息包(即attach),再和后面返回的p2拼起来，变成p1+p2
                        byte[] bytes = (byte[]) key.attachment();
                        if (bytes == null) {
                            bytes = new byte[len];
                        } else {
                            // Example: 6 leftover bytes plus a 100-byte read give a 106-byte
                            // array, with the new data copied in at offset 6.
                            bytes = grow(bytes, len); // 容量扩大
                        }
                        // 把本次读到的数据复制到末尾
                        System.arraycopy(bufferCache.array(), 0, bytes, bytes.length - len, len);
                        //Reader使用后，清空
                        bufferCache.clear();
                        key.attach(bytes);

                        // 拆包，循环判断是否已经读完
                        do {
                            // Each pass takes at most one packet from the front of the attachment,
                            // then re-attaches the rest and loops again.
                            byte[] msg = (byte[]) key.attachment();
                            // 不够读包头，退出循环读取
                            if (msg.length < 2) {
                                key.interestOps(SelectionKey.OP_READ);
                                break;
                            }
                            ByteBuffer lenBuffer = ByteBuffer.wrap(msg, 0, 2);
                            lenBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            byte[] headBuffer = new byte[2];
                            lenBuffer.get(headBuffer);
                            // 缓存中的头不是规定的头,退出循环读取
                            if (headBuffer[0] != 'T' || headBuffer[1] != 'H') {
                                lenBuffer.clear();
                                key.attach(null);
                                key.interestOps(SelectionKey.OP_READ);
                                break;
                            }
                            lenBuffer.clear();
                            // 不够读包头，进入下次读取
                            if (msg.length < 10) {
                                key.interestOps(SelectionKey.OP_READ);
                                break;
                            }
                            //读包头
                            ByteBuffer socketBuffer = ByteBuffer.wrap(msg, 0, 10);
                            socketBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            BusinessPackHead head = PriceProtocolUtil.packHeadBuffer(socketBuffer);
                            // 一个包最大不会超过1M,取包头的长度字段进行判断
                            if (head.getDataLen() > 1048576) {
                                socketBuffer.clear();
                                key.attach(null);
                                key.interestOps(SelectionKey.OP_READ);
                                break;
                            }
                            // 如果包长度足够 进入包体的解析
                            int remainingLen = head.getDataLen() + 10;
                            // 当读取到的二进制数据长度超过包头长度时，说明已经读到包的长度字段
                            // 当读取到的二进制数据长度小于包总长度时，说明还没有读到完整的包
                            if (msg.length < remainingLen) {
                                socketBuffer.clear();
                                key.interestOps(SelectionKey.OP_READ);
                                break;
                            }
                            // 读完整的包
                            byte[] mbytes = new byte[remainingLen];
                            System.arraycopy(msg, 0, mbytes, 0, remainingLen);
                            // The body view starts after the 10-byte header and covers exactly the
                            // declared body length.
                            ByteBuffer bodyBuffer = ByteBuffer.wrap(mbytes, 10, head.getDataLen());
                            bodyBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            // Only complete packets count as received data for the heartbeat
                            // timeout.
                            TcpClient.lastReceiveTime = System.currentTimeMillis();
                            //读包体
                            WorkFactory.getWorkerProcess(head.getMsgType(), bodyBuffer);
                            // 在多包的情况下，拷贝剩余的字节，注意顺序不能颠倒
                            byte[] leftMsg = new byte[msg.length - remainingLen];
                            System.arraycopy(msg, remainingLen, leftMsg, 0, msg.length
                                    - remainingLen);
                            key.attach(leftMsg);
                        } while (true);
                    }
                    // 移除selectedKey,防止重复读取事件
                    iterator.remove();
                }
            } // end while()
        } catch (Exception e) {
            // Any failure, including one thrown while handling a packet, stops the receive loop
            // and marks the client not running.
            e.printStackTrace();
            TcpClient.sIsRun = false;
        }
    }

    /**
     * 是中断
     *
     * @return boolean
     */
    private boolean isInterrupted() {
        // Checks the thread object TcpClient holds, not the current thread; a null reference
        // counts as not interrupted.
        return TcpClient.mReceiveDataThread != null && TcpClient.mReceiveDataThread.isInterrupted();
    }

    /**
     * 扩容数组
     * size为增加值
     */
    public byte[] grow(byte[] src, int size) {
        // The result has the original bytes at the front and size zeroed bytes at the end for the
        // caller to fill.
        byte[] tmp = new byte[src.length + size];
        System.arraycopy(src, 0, tmp, 0, src.length);
        return tmp;
    }

    @Override
    public void run() {
        doNioReceive();
    }
}
