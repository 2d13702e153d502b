/*
 * Keeps one long-lived TCP connection to a push server, logs in over it, sends queued business
 * packages and rebuilds the link when it goes quiet. start runs ClientThread, which calls connect;
 * connect retries connectServer until the channel is open and login succeeds, then starts receive
 * and heartbeat threads and the route-check timer. All state is static and shared across threads:
 * sIsRun is the liveness flag that the timer or sender clears to make the next sender pass
 * reconnect, and sParameterQueue is filled by callers and drained by the sender. getTcpClient must
 * be called first to set context, address and connectivity manager.
 */
package com.android.jalvirex.framework.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;
import com.android.jalvirex.framework.push.utils.SubscribePrice;
import com.android.jalvirex.framework.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TcpClient
{
    /**
     * Pause between sender loop passes and between finishConnect polls, so the queue drains at
     * most about two packages per second.
     */
    private final static int SLEEP_SEND_DATA = 500;             // 发送出队列之间的间隔
    /**
     * Also used as the retry pause in connect and as the socket read timeout.
     */
    private final static int SEND_TIME_OUT = 2000;              // 发送超时
    private final static int MAX_RECONNECT_TIMES = 50;          // 最大重连次数
    private final static String USER_NAME = "placeholder";      // 用户名
    private final static String PASSWORD = "placeholder";       // 密码

    /**
     * Drained one package per sender pass; cleared when a write fails, so pending packages are
     * dropped rather than sent after reconnecting.
     */
    public static ConcurrentLinkedQueue<BusinessPackage> sParameterQueue = new ConcurrentLinkedQueue<BusinessPackage>();
    /**
     * Setting this false makes isConnect fail, so the sender's next pass calls connect, which sets
     * it back to true only after a successful login.
     */
    public static volatile boolean sIsRun = true;   	        // 客户端的启动标识

    public final static String TAG = "======socket=======";   // 日志头部

    private static Context mContext;
    static String sServerIp;                                    // 服务器ip
    static int sServerPort;                                     // 服务器端口

    /**
     * Created eagerly; getTcpClient always returns this same instance.
     */
    static TcpClient sTcpClient = new TcpClient();
    private Selector mReadSelector;                             // 用于监听的读通道的选择器
    static SocketChannel sSocketChannel;                        // 客户端的连接用的socket通道
    /**
     * Reset in a finally block so an interrupted retry sleep cannot leave connect locked out.
     */
    private volatile boolean isConnecting = false;              // 防止重连时并发问题
    private static ConnectivityManager connectivityManager;     // 网络连接管理

    private TcpClient()
    {
    }

    static Timer mRouteCheckTimer;                                 // 检测连接线程的定时器
    /**
     * Zero disables the route-check trigger; the timer zeroes it after firing so it fires once per
     * connection.
     */
    public static long mRouteCheckTimestamp = 0;                   // 使用心跳校验以及读数据校验是否存在假死情况的定时器时间戳
    static Thread mPushDataThread;                              // 发送数据线程
    static Thread mReceiveDataThread;                           // 接收数据线程
    static Thread mHeartbeatThread;                             // 心跳线程
    public static volatile long lastReceiveTime = 0;            // 最后一次接收到服务器返回时间

    /**
     * 连接服务器
     *
     * @throws Exception
     */
    private boolean connect() throws Exception
    {
        // A second caller returns false at once instead of opening another channel; ClientThread
        // ends if its first connect returns false.
        if (isConnecting)
        {
            return false;
        }
        isConnecting = true;

        try
        {
            // 网络不可用或连接失败时，每隔一段时间重试
            while (!isNetworkConnected() || !connectServer(mContext))
            {
                Thread.sleep(SEND_TIME_OUT);
            }
        }
        finally
        {
            isConnecting = false;
        }

        sIsRun = true;

        // Fresh reader and heartbeat threads per connection; connectServer's close has already
        // interrupted the previous ones.
        mReceiveDataThread = new Thread(new ReceiveDataThread(mReadSelector, mContext));
        mReceiveDataThread.start();
        mHeartbeatThread = new Thread(new HeartbeatRunnable());
        mHeartbeatThread.start();

        // Restarted with a new timestamp so the silence check starts from this connection.
        buildRouteCheckTimer();
        lastReceiveTime = System.currentTimeMillis();
        PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_SUCCESS_ACTION");

        // 再次进行一次订阅请求
        SubscribePrice.sendSubRequest(SubscribePrice.mList);

        return true;
    }

    /**
     * 连接服务端
     */
    private synchronized boolean connectServer(Context context)
    {
        try
        {
            // Tears down the old threads, timer, channel and selector, leaving the fields null so
            // new ones are opened below.
            close();
            SocketAddress socketAddress = new InetSocketAddress(sServerIp, sServerPort);
            if (null == sSocketChannel)
            {
                sSocketChannel = SocketChannel.open();
            }
            if (null == mReadSelector)
            {
                mReadSelector = Selector.open();
            }

            // The new channel is still in blocking mode, so connect returns only once established
            // and the poll loop normally exits at once.
            sSocketChannel.connect(socketAddress);
            int times = 0;
            // At most four sleeps: times reaches 5 on the fifth failed check and breaks, about
            // 2000 ms in all.
            while (!sSocketChannel.finishConnect())
            {
                times++;
                if (times > 4)
                {
                    break;
                }
                Thread.sleep(SLEEP_SEND_DATA);
            }

            if (sSocketChannel.finishConnect())
            {
                // Login runs while the channel is still blocking so fixed-size frames can be read
                // whole; only afterwards is it made non-blocking, which selector registration
                // requires.
                if (login())
                {
                    sSocketChannel.configureBlocking(false);
                    sSocketChannel.socket().setSoTimeout(SEND_TIME_OUT);
                    sSocketChannel.socket().setReuseAddress(true);
                    sSocketChannel.socket().setSoLinger(true, 10);
                    sSocketChannel.socket().setTcpNoDelay(true);

                    sSocketChannel.register(mReadSelector, SelectionKey.OP_CONNECT);
                    // Registering an already registered channel with the same selector replaces
                    // the key's interest set, so the final interest is OP_READ.
                    sSocketChannel.register(mReadSelector, SelectionKey.OP_READ);
                    return true;
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
        }
        return false;
    }

    /**
     * 距上次时间戳超过4秒未更新，则触发重连
     */
    private void buildRouteCheckTimer()
    {
        // Set before scheduling so the first check, 4000 ms later, measures from now.
        mRouteCheckTimestamp = System.currentTimeMillis();
        // Cancels any earlier timer so only one check runs at a time.
        if (null != mRouteCheckTimer)
        {
            mRouteCheckTimer.cancel();
            mRouteCheckTimer = null;
        }
        mRouteCheckTimer = new Timer();
        mRouteCheckTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - mRouteCheckTimestamp;

                Log.w("===============TcpClient-虚拟链路断开重连机制:时间间隔（大于10秒即可触发启动）: " + interval + " ms ," + (((interval > (20000L / 5L)) ? "被触发" : "未触发")));
                // Period and delay are 20000 / 5 = 4000 ms; e.g. with the timestamp last set at
                // t=0, a check at t=8000 sees 8000 > 4000 and fires, so the timestamp must be
                // refreshed within each 4 s window.
                if (0 != mRouteCheckTimestamp && (currentTime - mRouteCheckTimestamp) > (20000 / 5L))
                {
                    // Zeroed so later ticks stay quiet until connect rebuilds the timer.
                    mRouteCheckTimestamp = 0;
                    PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
                    Log.w("===============TcpClient-准备启动-虚拟链路断开重连机制（因长时间未收到心跳包触发断线重连机制）=======");
                    sIsRun = false;
                }
            }
        }, 20000 / 5, 20000 / 5);
    }

    /**
     * 获取实例
     */
    static TcpClient getTcpClient(Context context, String serverIp, int serverPort)
    {
        // Overwrites the shared connection settings on every call; they take effect on the next
        // connect.
        mContext = context;
        sServerIp = serverIp;
        sServerPort = serverPort;

        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return sTcpClient;
    }

    /**
     * 是否已连接服务器
     */
    static boolean isConnect()
    {
        // isConnected stays true for an open channel even when the peer has gone silent, so sIsRun
        // carries the liveness decision.
        if (sIsRun && sSocketChannel != null && sSocketChannel.isConnected())
        {
            return true;
        }
        return false;
    }

    /**
     * 当前网络是否可用
     */
    private static boolean isNetworkConnected()
    {
        // Lazily obtains the manager from mContext and retries once; with no context or no active
        // network it reports false.
        if (connectivityManager != null)
        {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network != null)
            {
                return network.isAvailable();
            }
        }
        else if (mContext != null)
        {
            connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return isNetworkConnected();
        }
        return false;
    }

    /**
     * 正在发送线程判断
     *
     * @return true: 未存活 false: 存活
     */
    static boolean isNotLive()
    {
        // True when the sender was never started, was stopped, or has ended.
        return null == mPushDataThread || !mPushDataThread.isAlive();
    }

    /**
     * 登录
     */
    private boolean login()
    {

        /*******************************************************************************
         * 登录请求包：
         * 包头：T H + 类型(2) + 包体长度(28)
         * 包体：用户名（20字节）+ 校验串
         *********************************************************************************/

        String sessionId;

        //接收头
        ByteBuffer responseHeader = ByteBuffer.allocate(10);
        // The server speaks first: a 10-byte header whose int at offset 6 gives the length of a
        // challenge body.
        if (!PriceProtocolUtil.receiveFixedData(sSocketChannel, responseHeader, responseHeader.capacity()))
        {
            return false;
        }

        //接收体
        responseHeader.position(6);
        int bodyLength = responseHeader.getInt();
        // A negative length would make allocate throw; zero is accepted and yields an empty
        // challenge.
        if (bodyLength < 0)
        {
            return false;
        }
        ByteBuffer responseBody = ByteBuffer.allocate(bodyLength);

        if (!PriceProtocolUtil.receiveFixedData(sSocketChannel, responseBody, responseBody.capacity()))
        {
            return false;
        }

        sessionId = new String(responseBody.array());

        // Challenge plus credentials form the input from which getCipherKey derives the check
        // string.
        sessionId = sessionId + PASSWORD + USER_NAME;

        // 用户名填充至20个字节
        String user = PASSWORD;
        // Fixed 20-byte field; unused trailing bytes stay zero.
        byte[] bUser = new byte[20];
        System.arraycopy(user.getBytes(), 0, bUser, 0, user.length());

        // body_data：20字节用户名 + 校验串
        ByteBuffer body = ByteBuffer.allocate(bUser.length + 8);
        body.order(ByteOrder.LITTLE_ENDIAN);
        body.put(bUser);
        body.put(PriceProtocolUtil.getCipherKey(sessionId).getBytes());
        body.flip();

        // 请求头
        ByteBuffer head = ByteBuffer.allocate(10);
        head.order(ByteOrder.LITTLE_ENDIAN);
        // Header is 2 marker bytes, type 2 and body length 28, totalling 10 bytes; the whole
        // request is 38 bytes.
        head.put((byte) 'T').put((byte) 'H');
        head.putInt(2);
        head.putInt(body.capacity());

        head.flip();

        ByteBuffer data = ByteBuffer.allocate(head.capacity() + body.capacity());
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put(head);
        data.put(body);
        data.flip();

        // Errors are swallowed here; a failed send shows up as a failed or timed-out response read
        // below.
        sendMessage(data);

        //接收返回的头部
        ByteBuffer response = ByteBuffer.allocate(10);
        if (!PriceProtocolUtil.receiveFixedData(sSocketChannel, response, response.capacity()))
        {
            return false;
        }

        //接收返回的体部
        response.position(6);
        int dataLength = response.getInt();
        // The body must hold at least the 4-byte result code.
        if (dataLength < 4)
        {
            return false;
        }
        ByteBuffer responseData = ByteBuffer.allocate(dataLength);
        if (!PriceProtocolUtil.receiveFixedData(sSocketChannel, responseData, responseData.capacity()))
        {
            return false;
        }

        int result = responseData.getInt();

        // Only result code 0 counts as a successful login.
        boolean isLogin = (result == 0 ? true : false);

        return isLogin;
    }

    /**
     * 发送请求包
     *
     * @param buffer
     */
    private void sendMessage(ByteBuffer buffer)
    {
        try
        {
            writeData(buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据
     *
     * @param buffer
     * @throws Exception
     */
    synchronized static int writeData(ByteBuffer buffer) throws Exception
    {
        // Static synchronized locks on the class, so concurrent callers cannot interleave bytes of
        // different packets on the channel.
        return sSocketChannel.write(buffer);
    }

    /**
     * 关闭
     */
    protected void close()
    {
        // Threads are only interrupted, not joined, so old threads may still be exiting when new
        // ones start.
        if (mHeartbeatThread != null)
        {
            if (mHeartbeatThread.isAlive())
            {
                try
                {
                    mHeartbeatThread.interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mHeartbeatThread = null;
                }
            }
        }

        if (null != mRouteCheckTimer)
        {
            try
            {
                mRouteCheckTimer.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                mRouteCheckTimer = null;
            }
        }

        if (mReceiveDataThread != null)
        {
            if (mReceiveDataThread.isAlive())
            {
                try
                {
                    mReceiveDataThread.interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mReceiveDataThread = null;
                }
            }
        }

        // Closing the channel also unblocks any thread waiting on it and cancels its selector key.
        if (null != sSocketChannel)
        {
            try
            {
                sSocketChannel.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                sSocketChannel = null;
            }
        }

        if (null != mReadSelector)
        {
            try
            {
                mReadSelector.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                mReadSelector = null;
            }
        }
    }

    /**
     * start
     */
    public void start()
    {
        try
        {
            // Guards against starting a second sender while one is alive.
            if (null == mPushDataThread || !mPushDataThread.isAlive())
            {
                mPushDataThread = new Thread(new ClientThread());
                mPushDataThread.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * stop
     */
    public void stop()
    {
        if (mPushDataThread != null)
        {
            if (mPushDataThread.isAlive())
            {
                try
                {
                    // The sender sees this through its interrupted check or as an
                    // InterruptedException from its sleep, and exits.
                    mPushDataThread.interrupt();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mPushDataThread = null;
                }
            }
        }
    }


    /**
     * 发送数据
     */
    private class ClientThread implements java.lang.Runnable
    {
        public void run()
        {
            try
            {
                // If another connect is already running this thread ends immediately.
                if (!connect())
                {
                    return;
                }
                while (!Thread.currentThread().isInterrupted())
                {
                    if (isConnect())
                    {
                        if (!isNetworkConnected())
                        {
                            // 当本地网络关断时，触发断线重连机制
                            sIsRun = false;
                            continue;
                        }

                        BusinessPackage parameter = sParameterQueue.poll();
                        if (parameter != null)
                        {
                            ByteBuffer data = PriceProtocolUtil.packRequest(parameter);

                            try
                            {
                                // Keeps writing until the buffer is drained; a non-blocking write
                                // may accept 0 bytes and loop again.
                                while (data.hasRemaining())
                                {
                                    if (writeData(data) < 0)
                                    {
                                        break;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
                                // Pending packages are discarded before reconnecting.
                                sParameterQueue.clear();
                                connect();
                            }
                        }
                    }
                    else
                    {
                        connect();
                    }

                    Thread.sleep(SLEEP_SEND_DATA);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An interrupt from stop ends the thread quietly; any other failure broadcasts an
                // error and replaces this thread with a new one via stop and start.
                if (e instanceof InterruptedException || Thread.currentThread().isInterrupted())
                {
                    return;
                }
                PriceProtocolUtil.sendPushConnectErrorBroadcast(mContext, "PUSH_CONNECT_ERROR_ACTION");
                stop();
                start();
            }
        }
    }
}
