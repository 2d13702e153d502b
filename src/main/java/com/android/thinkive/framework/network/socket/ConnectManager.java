package com.android.thinkive.framework.network.socket;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.network.packet.CertificateVerifyPacket;
import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;
import com.android.jalvirex.framework.network.socket.PacketHandlerFactory;
import com.android.jalvirex.framework.network.socket.SocketType;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.network.packet.handler.ResponsePacketHandler;
import com.android.thinkive.framework.network.packet.handler.VerifyRandNumPacketHandler;
import com.android.thinkive.framework.network.socket.state.BuildAuthState;
import com.android.thinkive.framework.network.socket.state.ConnectSuccessState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 一条 socket 长连接：连接、证书校验、请求队列与发送线程、应答接收线程、断线重连。
 * 认证完成前的请求放在等待列表，认证成功后转入请求队列。
 */
public class ConnectManager {
    private static final int CONNECT_TIME_OUT = 5000;

    protected Context mContext;
    protected SocketType mSocketType;
    protected String mVityifyMode;
    protected String mUrlName;
    protected String mHost;
    protected int mPort;
    protected int mHeartTime = 10000;
    protected volatile boolean mIsConnecting;
    protected volatile boolean mIsAuthed;
    public volatile long mRouteCheckTimestamp;

    private volatile boolean mIsCaseLogout;
    private String mEncryptKey;
    private Socket mSocket;
    private OutputStream mOut;
    private InputStream mIn;
    private SocketRequest mRequestThread;
    private Thread mReceiveThread;
    private ReconnectionThread mReconnectionThread;
    private volatile IPacketHandler mAuthHandler;
    private SocketRequestBean mLoginRequestBean;
    private final BlockingQueue<SocketRequestBean> mRequestQueue = new LinkedBlockingQueue<>();
    private final ArrayList<SocketRequestBean> mWaitList = new ArrayList<>();
    private final ConcurrentHashMap<Integer, SocketRequestBean> mRequestMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, long[]> mRequestTimers = new ConcurrentHashMap<>();

    public ConnectManager(Context context, SocketType socketType, String vityifyMode) {
        mContext = context;
        mSocketType = socketType;
        mVityifyMode = vityifyMode;
    }

    public SocketType getSocketType() {
        return mSocketType;
    }

    public String getVityifyMode() {
        return mVityifyMode;
    }

    public String getUrlName() {
        return mUrlName;
    }

    public void setUrlName(String urlName) {
        mUrlName = urlName;
    }

    public String getAddress() {
        return mHost + ":" + mPort;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        mEncryptKey = encryptKey;
    }

    public boolean isConnecting() {
        return mIsConnecting;
    }

    public boolean isAuthed() {
        return mIsAuthed;
    }

    public void setIsAuthed(boolean authed) {
        mIsAuthed = authed;
    }

    public boolean isCaseLogout() {
        return mIsCaseLogout;
    }

    public void setIsCaseLogout(boolean caseLogout) {
        mIsCaseLogout = caseLogout;
    }

    public SocketRequestBean getLoginRequestBean() {
        return mLoginRequestBean;
    }

    public void setLoginRequestBean(SocketRequestBean loginRequestBean) {
        mLoginRequestBean = loginRequestBean;
    }

    public BlockingQueue<SocketRequestBean> getRequestQueue() {
        return mRequestQueue;
    }

    public OutputStream getOutputStream() {
        return mOut;
    }

    /** 认证完成前放入等待列表，否则进入请求队列 */
    public synchronized void addRequest(SocketRequestBean request) {
        if (mIsAuthed) mRequestQueue.offer(request);
        else addRequestToWaitList(request);
    }

    public synchronized void addRequestToWaitList(SocketRequestBean request) {
        mWaitList.add(request);
    }

    public synchronized ArrayList<SocketRequestBean> getWaitList() {
        return new ArrayList<>(mWaitList);
    }

    public synchronized void clearWaitList() {
        mWaitList.clear();
    }

    public synchronized void pullWaitListToRequestQueue() {
        mRequestQueue.addAll(mWaitList);
    }

    public void putRequest(int flowNo, SocketRequestBean request) {
        mRequestMap.put(flowNo, request);
    }

    public SocketRequestBean removeRequest(int flowNo) {
        return mRequestMap.remove(flowNo);
    }

    public SocketRequestBean getRequest(int flowNo) {
        return mRequestMap.get(flowNo);
    }

    /** 记录请求的发出时刻与超时，超时由 checkTimeout 处理 */
    public void putRequestTimer(int flowNo, long startMillis, int timeOut) {
        mRequestTimers.put(flowNo, new long[]{startMillis, timeOut});
    }

    public void removeRequestTimer(int flowNo) {
        mRequestTimers.remove(flowNo);
    }

    /** 超时的请求回调超时错误并移除 */
    public void checkTimeout(long now) {
        for (Integer flowNo : new ArrayList<>(mRequestTimers.keySet())) {
            long[] t = mRequestTimers.get(flowNo);
            if (t == null || t[1] <= 0 || now - t[0] < t[1]) continue;
            removeRequestTimer(flowNo);
            SocketRequestBean request = removeRequest(flowNo);
            if (request != null && request.getListener() != null) {
                request.getListener().onErrorResponse(new SocketException("请求超时", -2));
            }
        }
    }

    public void setAuthHandler(IPacketHandler handler) {
        mAuthHandler = handler;
    }

    public void setState(BuildAuthState state) {
        state.request(this);
    }

    public void setState(ConnectSuccessState state) {
        state.request(this);
    }

    /**
     * 建立连接并启动收发线程。校验方式为空或 "0" 时连接即认证；否则先发证书校验包，
     * 服务器回传的随机数校验通过后（VerifyRandNumPacketHandler）才认证成功。
     */
    public synchronized void connect(boolean isCheck, String host, int port) {
        if (mIsConnecting) return;
        mHost = host;
        mPort = port;
        mIsConnecting = true;
        try {
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIME_OUT);
            mOut = mSocket.getOutputStream();
            mIn = mSocket.getInputStream();
            mRouteCheckTimestamp = System.currentTimeMillis();
            buildReceiveThread();
            buildRequestThread();
            buildHeartThread();
            buildRouteCheckTimer();
            if (TextUtils.isEmpty(mVityifyMode) || "0".equals(mVityifyMode)) {
                setIsAuthed(true);
                pullWaitListToRequestQueue();
                clearWaitList();
            } else {
                CertificateVerifyPacket packet = new CertificateVerifyPacket(mContext, this);
                byte[] body = packet.packingBody();
                String randNum = packet.getClientRandNum();
                // 会话密钥取客户端随机数的前 16 位
                setEncryptKey(randNum.substring(0, 16));
                setAuthHandler(new VerifyRandNumPacketHandler(this, randNum, mEncryptKey));
                synchronized (this) {
                    mOut.write(packet.packingHeader());
                    mOut.write(body);
                    mOut.flush();
                }
            }
        } catch (Exception e) {
            Log.e("socket connect " + host + ":" + port + " failed:" + e.getMessage());
            mIsConnecting = false;
            handlerException("connect");
            return;
        }
        mIsConnecting = false;
    }

    public void buildRequestThread() {
        mRequestThread = new SocketRequest(this);
        mRequestThread.start();
    }

    public void buildReceiveThread() {
        final InputStream in = mIn;
        mReceiveThread = new Thread("socket-receive-" + mUrlName) {
            @Override
            public void run() {
                DataInputStream din = new DataInputStream(in);
                try {
                    while (!isInterrupted()) {
                        IPacketHandler handler = mAuthHandler;
                        if (handler == null) handler = PacketHandlerFactory.createPacketHandler(ConnectManager.this, mSocketType);
                        if (handler == null) return;
                        byte[] header = new byte[handler.returnHeaderLength()];
                        din.readFully(header);
                        handler.parseHeaderData(header);
                        byte[] body = new byte[Math.max(0, handler.returnDataLength())];
                        din.readFully(body);
                        mRouteCheckTimestamp = System.currentTimeMillis();
                        SocketRequestBean request = handler instanceof ResponsePacketHandler
                                ? getRequest(((ResponsePacketHandler) handler).getFlowNo()) : null;
                        handler.parseBodyData(ByteBuffer.wrap(body), request);
                    }
                } catch (Exception e) {
                    if (!isInterrupted()) handlerException("receive");
                }
            }
        };
        mReceiveThread.start();
    }

    /** 默认无心跳包；子类按协议发送 */
    public void buildHeartThread() {
    }

    /** 启动请求超时检查 */
    public void buildRouteCheckTimer() {
        final Thread receive = mReceiveThread;
        Thread timer = new Thread("socket-timeout-" + mUrlName) {
            @Override
            public void run() {
                while (receive != null && receive.isAlive()) {
                    checkTimeout(System.currentTimeMillis());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        timer.setDaemon(true);
        timer.start();
    }

    /** 连接异常：释放连接，等待中的请求回调网络错误，并开始重连 */
    public void handlerException(String tag) {
        Log.w("socket " + mUrlName + " exception at " + tag);
        releaseCTX();
        SocketException error = new SocketException("网络连接异常", -1);
        for (SocketRequestBean request : mRequestMap.values()) {
            if (request.getListener() != null) request.getListener().onErrorResponse(error);
        }
        mRequestMap.clear();
        mRequestTimers.clear();
        actionReConnect();
    }

    public synchronized void actionReConnect() {
        if (mReconnectionThread != null && mReconnectionThread.isAlive()) return;
        if (TextUtils.isEmpty(mHost)) return;
        mReconnectionThread = new ReconnectionThread(this, mHost, mPort, mUrlName);
        mReconnectionThread.start();
    }

    protected void stopHeartThread() {
    }

    protected void stopReceiveThread() {
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread = null;
        }
    }

    protected void stopRequestThread() {
        if (mRequestThread != null) {
            mRequestThread.quit();
            mRequestThread = null;
        }
    }

    protected void releaseCTX() {
        setIsAuthed(false);
        stopHeartThread();
        stopReceiveThread();
        stopRequestThread();
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    /** 释放连接且不再重连 */
    public void release() {
        if (mReconnectionThread != null) mReconnectionThread.interrupt();
        releaseCTX();
    }
}
