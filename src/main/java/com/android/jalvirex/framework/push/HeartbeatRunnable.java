/*
 * Sends a header-only heartbeat packet (message type 0, data length 0) every two seconds while the
 * heartbeat thread is not interrupted and TcpClient reports a connection. After each send it
 * compares the current time with TcpClient.lastReceiveTime, which the receiving thread refreshes
 * on each complete packet. If nothing has arrived for more than 4.5 seconds, it clears
 * TcpClient.sIsRun.
 */
package com.android.jalvirex.framework.push;

import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;

import java.nio.ByteBuffer;

/**客户端心跳请求
 *
 */

public class HeartbeatRunnable implements Runnable {
    /**
     * Silence limit in milliseconds. With a 2000 ms send interval, the limit is passed after
     * roughly two intervals with no incoming packet.
     */
    private static final int SOCKET_TIME_OUT = 4500;
    /**Socket心跳包间隔时间*/
    public static final int SOCKET_HEART_TIME_BEAT = 2000;

    BusinessPackHead head;
    BusinessPackage pack;

    /**
     * The packet never changes, so it is built once and then re-encoded on each loop pass.
     */
    public HeartbeatRunnable(){
        head = new BusinessPackHead();
        head.setMsgType(0);
        head.setDataLen(0);
        pack = new BusinessPackage();
        pack.setHead(head);
    }

    @Override
    public void run() {
        try {
            while (!TcpClient.mHeartbeatThread.isInterrupted() && TcpClient.isConnect()) {
                ByteBuffer buffer = PriceProtocolUtil.packRequest(pack);
                int temp = 0;
                // A single write may send only part of the buffer, so writing repeats until the
                // buffer is drained; a negative result abandons this heartbeat.
                while (buffer.hasRemaining()) {
                    temp = TcpClient.writeData(buffer);
                    if (temp < 0) {
                        break;
                    }
                }
                // 超过4.5秒没有数据过来，关闭连接
                if (System.currentTimeMillis() - TcpClient.lastReceiveTime > SOCKET_TIME_OUT) {
                    TcpClient.sIsRun = false;
                }
                Thread.sleep(SOCKET_HEART_TIME_BEAT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whenever the loop ends, whether through interruption, disconnection or an
        // exception.
        TcpClient.sIsRun = false;
    }
}
