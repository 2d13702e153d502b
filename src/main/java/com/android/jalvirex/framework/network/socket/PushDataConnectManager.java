/*
 * Keeps the push-data socket: connect opens a blocking SocketChannel and runs a certificate login
 * over it, then makes it non-blocking, registers it for reads and starts the heartbeat, receive,
 * route-check and request threads. Those threads share the channel and selector held here. A
 * failed step calls handlerException, which clears queued requests, closes channel and selector
 * and reconnects, after which subscriptions are requested again.
 */
package com.android.jalvirex.framework.network.socket;

import com.android.thinkive.framework.network.socket.ConnectManager;

import android.content.Context;

import com.android.jalvirex.framework.push.TcpClient;
import com.android.jalvirex.framework.push.beans.BusinessPackHead;
import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;
import com.android.jalvirex.framework.push.utils.SubscribePrice;
import com.android.jalvirex.framework.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;

/**
 * 推送Socket
 */
public class PushDataConnectManager extends ConnectManager {

    public static HashMap<String, PushDataConnectManager> mConnectManagerMap = new HashMap<String, PushDataConnectManager>();

    /**
     * The name fills the certificate's 20-byte name field, and name and password are appended to
     * the server's random key before the cipher key is derived.
     */
    private final String USER_NAME = "YOUR_USER_NAME", PASSWORD = "YOUR_PASSWORD";

    private Thread mHeartbeatThread;

    private Thread mReceiveDataThread;
    private PushDataRequestThread mPushRequestThread;

    private Selector mReadSelector;
    private final static int SOCKET_TIME_OUT = 4500;
    /**
     * Largest body length, 1 MiB (1048576 bytes), taken from a handshake header before a buffer of
     * that size is allocated.
     */
    private final static int MAX_PACKET_LEN = 1024 * 1024;

    /**
     * Handed to the request thread in buildRequestThread; releaseCTX closes it and sets it to null
     * so initConnect opens a new channel.
     */
    private SocketChannel sSocketChannel;

    public PushDataConnectManager(Context context) {
        super(context, SocketType.A, "2");
    }

    /**
     * Connects the channel, still blocking, to host and port; any Throwable from opening,
     * connecting or sleeping makes it return false.
     */
    private boolean initConnect(String host, int port) {

        boolean flag = false;
        mIsConnecting = true;
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);

        try {
            if (sSocketChannel == null) {
                sSocketChannel = SocketChannel.open();
            }
            if (mReadSelector == null) {
                mReadSelector = Selector.open();
            }

            sSocketChannel.connect(socketAddress);
            int count = 0;
            // The pre-increment allows at most four 500 ms waits, about two seconds, for
            // finishConnect to report completion.
            while (!sSocketChannel.finishConnect() && ++count <= 4) {
                Thread.sleep(500);
            }
            flag = true;
        } catch (Throwable ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * Login on the blocking channel: read the server's 10-byte header and random-key body, send a
     * 38-byte certificate, then read the reply; a short read or an out-of-range length returns
     * false.
     */
    private boolean sendCertificatePacket() {
        ByteBuffer headBuffer = ByteBuffer.allocate(10);

        boolean bool = PriceProtocolUtil.receiveFixedData(sSocketChannel, headBuffer, 10);
        if (!bool) {
            return false;
        }
        // Bytes 6 to 9 of the header hold the body length, read in the buffer's default big-endian
        // order.
        headBuffer.position(6);
        int dateLen = headBuffer.getInt();
        // Negative or over-1 MiB lengths are refused before they reach the allocation below.
        if (dateLen < 0 || dateLen > MAX_PACKET_LEN) {
            return false;
        }
        ByteBuffer bodyBuf = ByteBuffer.allocate(dateLen);
        bool = PriceProtocolUtil.receiveFixedData(sSocketChannel, bodyBuf, dateLen);

        if (!bool) {
            return false;
        }

        String randomKey = new String(bodyBuf.array());
        randomKey = randomKey + USER_NAME + PASSWORD;
        byte[] userName = new byte[20];
        byte[] pass = USER_NAME.getBytes();
        // Copies at most 20 bytes of the name; a shorter name leaves the rest zero.
        System.arraycopy(pass, 0, userName, 0, pass.length > userName.length ? userName.length
                : pass.length);
        // The 38 bytes are the 2-byte marker, two 4-byte ints and the 28-byte body; after the
        // 20-byte name, 8 bytes remain for the cipher key, and a longer key makes put throw
        // BufferOverflowException.
        ByteBuffer certificate = ByteBuffer.allocate(38);
        // 设置字节序
        certificate.order(ByteOrder.LITTLE_ENDIAN);

        // 标志头
        certificate.put((byte) 0x54).put((byte) 0x48);

        certificate.putInt(2);

        // 数据包体长度
        certificate.putInt(28);

        // 业务数据
        certificate.put(userName);
        certificate.put(PriceProtocolUtil.getCipherKey(randomKey).getBytes());

        certificate.flip();
        sendMessage(certificate);

        ByteBuffer verify = ByteBuffer.allocate(10);
        bool = PriceProtocolUtil.receiveFixedData(sSocketChannel, verify, 10);
        if (!bool) {
            return false;
        }
        verify.position(6);
        int verifyLen = verify.getInt();
        if (verifyLen < 0 || verifyLen > MAX_PACKET_LEN) {
            return false;
        }
        ByteBuffer verifyBody = ByteBuffer.allocate(verifyLen);
        bool = PriceProtocolUtil.receiveFixedData(sSocketChannel, verifyBody, verifyLen);

        if (!bool) {
            return false;
        } else {
            // The int read from the reply body is a status: zero means logged in, and any other
            // value fails the connect.
            int stateCode = verifyBody.getInt();
            if (stateCode == 0) {// 认证成功
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Starts a thread that, while not interrupted and still authed, sleeps mHeartTime milliseconds
     * and then sends an empty type-0 message of length 0; any exception, an interrupt during the
     * sleep included, ends it.
     */
    private void sendHeartBeatPacket() {
        mHeartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BusinessPackHead head = new BusinessPackHead();
                head.setMsgType(0);
                head.setDataLen(0);
                BusinessPackage bp = new BusinessPackage();
                bp.setHead(head);
                try {
                    while (!mHeartbeatThread.isInterrupted() && mIsAuthed) {
                        Thread.sleep(mHeartTime);
                        ByteBuffer byteBuffer = PriceProtocolUtil.packRequest(bp);
                        while ((byteBuffer.hasRemaining()) && (writeData(byteBuffer) >= 0)) {
                        }
                        long begin = System.currentTimeMillis();
                        long last = TcpClient.lastReceiveTime;
                    }
                } catch (Exception ex) {
                }
            }
        });
        mHeartbeatThread.start();
    }

    private void sendMessage(ByteBuffer certificate) {
        try {
            writeData(certificate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this manager, so certificate and heartbeat writes made through it never
     * interleave.
     */
    private synchronized int writeData(ByteBuffer byteBuffer) throws Exception {
        return sSocketChannel.write(byteBuffer);
    }

    @Override
    public synchronized void actionReConnect() {
        super.actionReConnect();
        // Runs after the superclass reconnect and requests the subscriptions in
        // SubscribePrice.mList again.
        SubscribePrice.sendSubRequest(SubscribePrice.mList);
    }

    @Override
    public void buildHeartThread() {
        sendHeartBeatPacket();
    }

    @Override
    public void buildReceiveThread() {
        Log.w("==============="+"启动-数据接收线程"+" mReceiveDataThread");
        mReceiveDataThread = new Thread(new PushDataReceiveThread(this, mReadSelector,
                mContext));
        mReceiveDataThread.start();
    }

    @Override
    public void buildRequestThread() {
        Log.w("==============="+"启动-数据请求线程"+" SocketRequest");
        mPushRequestThread = new PushDataRequestThread(this, sSocketChannel);
        mPushRequestThread.start();
    }

    @Override
    public void buildRouteCheckTimer() {
        super.buildRouteCheckTimer();
    }

    @Override
    public synchronized void connect(boolean isCheck, String host, int port) {
        System.out.println("重新连接==============");
        this.mHost = host;
        this.mPort = port;
        if (!isConnecting()) {
            boolean bool = initConnect(host, port);
            if (bool) {
                bool = sendCertificatePacket();
                if (bool) {
                    try {
                        // Must come after the login, which ran on the blocking channel, and before
                        // register, which throws IllegalBlockingModeException on a blocking
                        // channel.
                        sSocketChannel.configureBlocking(false);
                        sSocketChannel.socket().setSoTimeout(2000);
                        sSocketChannel.socket().setReuseAddress(true);
                        sSocketChannel.socket().setSoLinger(true, 10);
                        sSocketChannel.socket().setTcpNoDelay(true);
                        sSocketChannel.register(mReadSelector, SelectionKey.OP_CONNECT
                                | SelectionKey.OP_CONNECT);
                        sSocketChannel.register(mReadSelector, SelectionKey.OP_READ);
                        // Set before any thread starts, because the heartbeat and receive loops
                        // exit at once while the flag is false.
                        setIsAuthed(true);
                        buildHeartThread();
                        buildReceiveThread();
                        buildRouteCheckTimer();
                        buildRequestThread();
                    } catch (Throwable ex) {
                        handlerException("TAG-1");
                    }
                } else {
                    handlerException("TAG-2");
                }
            } else {
                handlerException("TAG-2");
            }

        }
    }

    @Override
    public void handlerException(String tag) {
        TcpClient.sParameterQueue.clear();
        releaseCTX();
        actionReConnect();
    }

    @Override
    protected void releaseCTX() {
        super.releaseCTX();
        if (sSocketChannel != null) {
            try {
                sSocketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                sSocketChannel = null;
            }
        }
        if (mReadSelector != null) {
            try {
                mReadSelector.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mReadSelector = null;
            }
        }
    }

    @Override
    protected void stopHeartThread() {
        if (null != mHeartbeatThread) {
            mHeartbeatThread.interrupt();
            mHeartbeatThread = null;
        }
    }

    @Override
    protected void stopReceiveThread() {
        if (null != mReceiveDataThread) {
            mReceiveDataThread.interrupt();
            mReceiveDataThread = null;
        }
    }

    @Override
    protected void stopRequestThread() {
        if (null != mPushRequestThread) {
            mPushRequestThread.quit();
            mPushRequestThread = null;
        }
    }
}
