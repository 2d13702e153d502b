/*
 * Measures how quickly one socket address answers and reports the result to a listener. run
 * connects using speedTime as both the connect timeout and the read timeout. It then sends a type
 * 98 packet and reads framed packets through handlerPacketHeader and handlerPacketBody until a
 * type 99 packet arrives. If configured, it also asks for type 90/91 to add server-given
 * milliseconds. setSLBRatio then rewrites spentMillis from the 99 reply body and from lbmode,
 * which setLbMode must set before start. I/O failures report 9999 and packet or site failures
 * report 10000; mInvalidNotified stops a failure already reported inside an exchange from being
 * followed by the success callback.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.packet.SpeedPacket;
import com.android.jalvirex.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.packet.handler.SpeedPacketHandler;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.jalvirex.framework.util.ArrayUtil;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Socket测速线程
 */
public class SocketSpeedThread extends Thread {
    /**
     * Load-balancing mode read by setSLBRatio; only "3" and "4" change the result. run reads it on
     * the new thread, so setLbMode has to be called before start for the value to apply.
     */
    private String lbmode;
    /** 无效的URL速度毫秒数（域名无法解析、IP无法连接、IP超出端口边界....） */
    public final static int INVALID_URL_SPEED_MILLIS = 10000;
    /** 网络异常的URL速度毫秒数，用于网络不稳定的过程 */
    public final static int NETWORK_EXCEPTION_URL_SPEED_MILLIS = 9999;
    /** 默认的最小优先级 */
    public static final int MIN_PRIORITY = 10000;
    /** 次于最小优先级的优先级 */
    public static final int MIN_1_PRIORITY = 10001;

    /** 测速的URL */
    @NonNull
    private String mUrlAddress;
    /** 测速的回调监听 */
    @NonNull
    private SocketSpeedListener mSocketSpeedListener;
    /** 测速返回实体 */
    private SocketSpeedResponse mSocketSpeedResponse;
    /** 是否已按无效站点回调 */
    private boolean mInvalidNotified;

    // 测速超时
    private int speedTime;

    /**
     * 创建测速线程
     *
     * @param urlAddress            测速的URL
     * @param socketSpeedListener   测速的回调监听
     */
    public SocketSpeedThread(@NonNull String urlAddress, @NonNull SocketSpeedListener socketSpeedListener) {
        // If SpeedHelper's off-site queue holds an entry under this URL, that entry replaces it,
        // so both the probe and the reported urlAddress use the replacement. A missing or empty
        // entry keeps the given URL.
        String siteOffQueueValue = SpeedHelper.getSiteOffQueueValue(urlAddress);
        if (!TextUtils.isEmpty(siteOffQueueValue)) {
            mUrlAddress = siteOffQueueValue;
        } else {
            mUrlAddress = urlAddress;
        }
        mSocketSpeedListener = socketSpeedListener;
        mSocketSpeedResponse = new SocketSpeedResponse();
        mSocketSpeedResponse.urlAddress = mUrlAddress;
        // Read once at construction and used in run both as the connect timeout and as the
        // per-read timeout, so a later config change does not affect a thread that is already
        // built.
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    /**
     * 创建测速线程
     *
     * @param urlAddress            测速的URL
     * @param socketSpeedResponse   需要传递的全局参数
     * @param socketSpeedListener   测速的回调监听
     */
    public SocketSpeedThread(@NonNull String urlAddress, @NonNull SocketSpeedResponse socketSpeedResponse, @NonNull SocketSpeedListener socketSpeedListener) {
        String siteOffQueueValue = SpeedHelper.getSiteOffQueueValue(urlAddress);
        if (!TextUtils.isEmpty(siteOffQueueValue)) {
            mUrlAddress = siteOffQueueValue;
        } else {
            mUrlAddress = urlAddress;
        }
        mSocketSpeedListener = socketSpeedListener;
        // The caller's response object is reused, so fields it already carries, such as
        // serverScore, stay in place and still feed the lbmode check in setSLBRatio; only
        // urlAddress is overwritten here.
        mSocketSpeedResponse = socketSpeedResponse;
        mSocketSpeedResponse.urlAddress = mUrlAddress;
        //速测时间
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    /**
     * 处理网络连接异常，并回调
     * @param e 异常信息
     */
    private void netExceptionUrl(Exception e) {
        //返回最差的响应时常
        mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
        // 9999 sits just below the invalid-URL value of 10000, so in an ascending sort by
        // spentMillis an unstable network still ranks ahead of an unusable site.
        Log.w(String.format("socket测速，测速地址：%s失败！原因是：%s", mUrlAddress, e.getMessage()));

        mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
    }

    /**
     * 处理无效URL的网络连接异常，并回调
     * @param e 异常信息
     */
    private void invalidUrl(Exception e) {
        //返回最差的响应时常
        mSocketSpeedResponse.spentMillis = INVALID_URL_SPEED_MILLIS;
        // Set before the callback so that run can see this probe was already reported after an
        // exchange, and can return without calling the listener a second time.
        mInvalidNotified = true;
        Log.w(String.format("socket测速，测速地址：%s失败！原因是：%s", mUrlAddress, e.getMessage()));

        mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
    }

    @Override
    public void run() {
        Socket socket = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String host = FormatUtil.formatUrlToHost(mUrlAddress);
            int port = FormatUtil.formatUrlToPort(mUrlAddress);

            socket = new Socket();
            // Each blocking read gives up after speedTime ms with a SocketTimeoutException, which
            // the IOException branch below turns into 9999.
            socket.setSoTimeout(speedTime);

            // 直接开始连接测试时间
            long connectTimeMillis = System.currentTimeMillis();

            // The start time is taken before connect, so the final spentMillis covers connection
            // setup plus the whole 98/99 exchange, including any unrelated packets read on the
            // way.
            mSocketSpeedResponse.startConnectTimeMillis = connectTimeMillis;
            socket.connect(new InetSocketAddress(host, port), speedTime);
            // 结束连接测试的时间
            mSocketSpeedResponse.connectMillis = System.currentTimeMillis() - connectTimeMillis;

            /* 开始发送心跳，测试网络速度 */
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            // 发送类型98，等待返回类型99
            SpeedPacketHandler speedPacketHandler = sendPacketCallback(98, 99, inputStream, outputStream);
            // A null handler means sendPacketCallback already reported the failure through
            // invalidUrl; the run stops so the listener is not called a second time for the same
            // probe.
            if (speedPacketHandler == null) {
                return;
            }
            String siteBodyStr;
            if (speedPacketHandler != null && speedPacketHandler.returnSiteMsgType() == 99) {
                siteBodyStr = speedPacketHandler.returnSiteBodyStr();
            } else {
                siteBodyStr = "";
            }

            /** 字节长度 */
            int headLength = speedPacketHandler != null && speedPacketHandler.returnSiteMsgType() == 99 ? speedPacketHandler.returnDataLength() : 0;
            // Records the body length the 99 reply declared in its header, e.g. 5 for a five-byte
            // body; it is 0 when the reply carries no body.
            mSocketSpeedResponse.spentDataLength = headLength;
            // 结束测试的时间
            long spentMillis = System.currentTimeMillis() - connectTimeMillis;
            /* 网络速度测试完毕 */

            // 是否开启了获取额外的服务器时间开关
            int interveneMillis = getInterveneMillis(inputStream, outputStream);
            // A failure inside the optional 90/91 exchange has already been reported through
            // invalidUrl, so the success path must not run.
            if (mInvalidNotified) {
                return;
            }

            // 旧的尾巴是否为1，不为0就是参与站点选择的
            String oldUrlTail = FormatUtil.formatUrlToNoStationSelectFlag(mUrlAddress);
            // Only a flag extracted as exactly "0" excludes the address from station selection;
            // any other value, including null, keeps it in.
            mSocketSpeedResponse.isJoinStationSelect = !"0".equals(oldUrlTail);
            // spentMillis was taken before the 90/91 exchange, so that exchange's own time is not
            // counted; e.g. 180 ms measured plus 120 from the server gives 300.
            mSocketSpeedResponse.spentMillis = interveneMillis + spentMillis;

            if (Log.isDebug) {
                Log.d("Socket测速:额外叠加时间:mUrlAddress:" + mUrlAddress + ":原测速时间:" + spentMillis
                        + ":额外叠加时间:" + interveneMillis);
            }

            // 无论配置如何，事先进行赋值负载倍数
            setSLBRatio(siteBodyStr);

            // Reached only when no exchange failed; the listener is called on this thread, not on
            // the thread that started it.
            mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
        } catch (java.net.SocketException e) {
            e.printStackTrace();
            netExceptionUrl(new SocketException("网络异常", -100000));
        } catch (IOException e) {
            e.printStackTrace();
            netExceptionUrl(new SocketException("网络异常", -100000));
        } catch (Exception e) {
            e.printStackTrace();
            invalidUrl(new SocketException("包内容无法读取", -100008));
        } finally {
            // Each close sits in its own try so that one failing close does not skip the others;
            // close errors are ignored because the result is already decided by this point.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }


            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 设置负载倍数
     */
    private void setSLBRatio(String siteBodyStr) {
        // Interprets the 99 reply body: "1", "0" or "-1" is a server score and anything else is a
        // load ratio, while an empty body forces 9999.
        if (!TextUtils.isEmpty(siteBodyStr)) {
            if ("1".equals(siteBodyStr) || "0".equals(siteBodyStr) || "-1".equals(siteBodyStr)) {
                mSocketSpeedResponse.serverScore = siteBodyStr;
            } else {
                mSocketSpeedResponse.SLBRatio = siteBodyStr;
                // 是否打开了负载倍率模式
                if ("1".equals(ConfigManager.getInstance().getSystemConfigValue("isOpenSLBRatioMode", "0"))
                        && !TextUtils.isEmpty(siteBodyStr)) {
                    // 提取倍数，去掉%数
                    double spentMillisFactor = StringUtils.parseDouble(siteBodyStr.replace("%", "")) * 0.01;
                    // With isOpenSLBRatioMode set to "1", a body of "80%" gives a factor of 0.8,
                    // so 250 ms becomes 200. A factor of zero or less, or a time already at the
                    // 9999 or 10000 failure values, is left unchanged.
                    if (spentMillisFactor > 0 && mSocketSpeedResponse.spentMillis < NETWORK_EXCEPTION_URL_SPEED_MILLIS) {
                        if (Log.isDebug) {
                            Log.d("Socket测速:负载最优测速:mUrlAddress:" + mUrlAddress + ":原测速时间:" + mSocketSpeedResponse.spentMillis
                                    + ":负载乘积系数:" + spentMillisFactor);
                        }
                        mSocketSpeedResponse.spentMillis = (long) (mSocketSpeedResponse.spentMillis * spentMillisFactor);
                    }
                }
            }
            //判断负载结果
            if (!TextUtils.isEmpty(lbmode) && !TextUtils.isEmpty(mSocketSpeedResponse.serverScore)) {
                // Applies only when a score is present, either from this reply or already carried
                // by a shared response. In mode "4" any score other than "1" marks the address as
                // 9999, and in mode "3" only a score of "-1" does.
                if ("4".equals(lbmode)) {
                    /**连通性负载，只有1是可用的*/
                    if (!"1".equals(mSocketSpeedResponse.serverScore)) {
                        mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
                    }
                } else if ("3".equals(lbmode)) {
                    /**会话保持测速负载：当是-1的时候是有问题*/
                    if ("-1".equals(mSocketSpeedResponse.serverScore)) {
                        mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
                    }
                }
            }
        } else {
            // 没有返回内容时按网络异常处理
            mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
        }


    }

    /**
     * 获取额外测速时间
     *
     * @return 依据配置返回
     */
    private int getInterveneMillis(InputStream inputStream, OutputStream outputStream) {
        // 是否打开测试干预服务器时间
        String openGetSpeedConfig = ConfigManager.getInstance().getSystemConfigValue("isGetSpeedConfig", "0");
        // Stays 0 when isGetSpeedConfig is not "1", when the 91 reply is missing or has an empty
        // body, or when the exchange throws, so the extra time is strictly optional.
        int interveneMillis = 0;
        if ("1".equals(openGetSpeedConfig)) {
            try {
                // 发送类型90，等待返回类型91
                SpeedPacketHandler speedPacketHandler = sendPacketCallback(90, 91, inputStream, outputStream);

                // 获取服务器时间
                String siteBodyStr;
                if (speedPacketHandler != null && speedPacketHandler.returnSiteMsgType() == 91) {
                    siteBodyStr = speedPacketHandler.returnSiteBodyStr();
                } else {
                    siteBodyStr = "";
                }

                if (!TextUtils.isEmpty(siteBodyStr)) {
                    // Only the text before the first "|" is used; a body of "120|abc" adds 120 ms.
                    // The length check covers a body such as "|", which splits into no elements.
                    String[] split = siteBodyStr.split("\\|");
                    if (split.length > 0) {
                        // 服务器时间
                        interveneMillis = StringUtils.parseInt(split[0]);
                    }
                }
            } catch (Exception e) {
                // Exceptions here are swallowed, so the probe still reports its measured time,
                // just without extra milliseconds.
                e.printStackTrace();
            }
        }

        return interveneMillis;
    }

    /**
     * 发送心跳包，等待响应
     *
     * @param msgType           发送信息类型
     * @param returnHeartMsgType 返回的信息类型
     * @param inputStream       输入流
     * @param outputStream      输出流
     * @return 响应包处理器，包数据读取失败或站点不可用时返回null
     * @throws Exception 包内容发送、读取异常
     */
    private SpeedPacketHandler sendPacketCallback(int msgType, int returnHeartMsgType, InputStream inputStream, OutputStream outputStream) throws Exception {
        // Writes one request of msgType, then reads whole packets (header, then body) into a
        // single handler until one of returnHeartMsgType arrives; replies of other types are read
        // and dropped.
        SpeedPacket speedPacket = new SpeedPacket(msgType);
        speedPacket.sendPacket(outputStream);
        /* 响应包数据 */
        SpeedPacketHandler speedPacketHandler = new SpeedPacketHandler(inputStream, mUrlAddress);

        // The loop ends only on the expected type, an end of stream, or a disabled site. If no
        // reply arrives at all, the socket's read timeout ends it by throwing.
        while (speedPacketHandler.returnSiteMsgType() != returnHeartMsgType) {
            /* 开始解析包头及包体内容 */
            int parseHeaderLen = handlerPacketHeader(inputStream, speedPacketHandler);
            // -1 means the stream ended partway through the header; the failure is reported here,
            // and null tells the caller it has already been reported.
            if (parseHeaderLen == -1) {
                //  包头数据长度
                invalidUrl(new SocketException("包头数据长度为-1", -100001));
                return null;
            } else {
                int parseBodyLen = handlerPacketBody(inputStream, speedPacketHandler);
                if (parseBodyLen == -1) {
                    // 包体数据长度
                    invalidUrl(new SocketException("包体数据长度为-1", -100001));
                    return null;
                } else {
                    // 站点不可用，作废站点
                    if (!speedPacketHandler.returnSiteEnabled()) {
                        invalidUrl(new SocketException("站点不可用", -100001));
                        return null;
                    }
                }
            }
        }

        return speedPacketHandler;
    }

    /**
     * 处理包头内容
     *
     * @param inputStream 输入流
     * @param iPacketHandler 包处理器
     * @return 数据实际读取内容长度, -1读取异常
     * @throws IOException 包内容读取异常
     */
    public int handlerPacketHeader(InputStream inputStream, IPacketHandler iPacketHandler) throws IOException {
        /* 设置字节数组头部长度 */
        int headerLen = iPacketHandler.returnHeaderLength();

        /* 包头缓存 */
        ByteBuffer headerBuffer = ByteBuffer.allocate(headerLen);

        /* 开始解析socket网络流并接收 */
        int readCount = 0;
        int totalReadCount = 0;
        // The buffer is sized to the bytes still missing, so a read never consumes bytes past the
        // header. For a 10-byte header where the first read yields 6, the next buffer is 4 bytes.
        byte[] data = new byte[headerLen];

        while (true) {
            /* 读取流数据 */
            readCount = inputStream.read(data);

            /* 判断获取数据出错 */
            if (readCount == -1) {
                // End of stream before the header is complete; parseHeaderData is not called in
                // this case.
                return readCount;
            } else {
                headerBuffer.put(ArrayUtil.cutArray(data, 0, readCount));
                totalReadCount += readCount;
                // 判断缓存数量是否达到头部长度，达到就跳出
                if (totalReadCount == headerLen) {
                    break;
                }

                // 只读取头部剩余的长度
                data = new byte[headerLen - totalReadCount];
            }
        }
        // headerBuffer has received exactly headerLen bytes at this point, so array() holds the
        // complete header.
        iPacketHandler.parseHeaderData(headerBuffer.array());
        // The value returned is the last read's count, not the total; callers only compare it with
        // -1.
        return readCount;
    }

    /**
     *  处理包体内容
     *
     * @param iPacketHandler 包处理器
     * @return  数据实际读取内容长度，0不用读取内容（文件或心跳等），-1读取异常
     * @throws Exception 包内容读取异常
     */
    public int handlerPacketBody(InputStream inputStream, IPacketHandler iPacketHandler) throws Exception {
        /* 设置字节数组包体长度 */
        int bodyLen = iPacketHandler.returnDataLength();
        // A length of zero or less means there is no body, so nothing is read and 0 is returned,
        // which the caller treats as success.
        if (bodyLen > 0) {
            int readCount = 0;

            // Lengths of eight or more digits, i.e. 10,000,000 bytes and up, are rejected before
            // allocating. 12345678 returns -1, and the caller then marks the address invalid.
            if (("" + bodyLen).length() > 7) {
                Log.w("解析测速包体-mUrlAddress = " + mUrlAddress + "，因数据长度太长导致异常！");
                return -1;
            }

            int totalReadCount = 0;
            byte[] data = new byte[bodyLen];
            ByteBuffer buffer = ByteBuffer.allocate(bodyLen);

            while (true) {
                /** 存入缓存流中 */
                readCount = inputStream.read(data);

                // 判断获取数据出错
                if (readCount == -1) {
                    return readCount;
                } else {
                    buffer.put(ArrayUtil.cutArray(data, 0, readCount));
                    totalReadCount += readCount;

                    if (totalReadCount == bodyLen) {
                        break;
                    }

                    // As with the header, only the remaining bytes are requested, so the next
                    // packet on the stream stays unread.
                    data = new byte[bodyLen - totalReadCount];
                }
            }

            ((Buffer) buffer).flip();
            // After the flip above, the position is 0 and the limit is bodyLen, so parseBodyData
            // reads the body from its start.
            iPacketHandler.parseBodyData(buffer, null);

            return readCount;
        } else {
            return 0;
        }
    }

    /**
     * Socket测速返回实体
     */
    public static class SocketSpeedResponse {
        /** 响应的时间（毫秒数） */
        public long spentMillis;
        /** 返回的包的字节数 */
        public int spentDataLength;
        /** 开始连接的时间（毫秒数） */
        public long startConnectTimeMillis;
        /** 连接的时间（毫秒数） */
        public long connectMillis;
        /** 优先级数值（越小优先级越高） */
        public long priority;
        /** 地址 */
        public String urlAddress;
        /** 是否参与站点选择 */
        public boolean isJoinStationSelect;
        /** 负载倍数 */
        public String SLBRatio;
        /** 服务器评分 */
        public String serverScore = "";

        @Override
        public String toString() {
            return "{urlAddress='" + urlAddress + "'" +
                    ", SLBRatio=" + SLBRatio + "'" +
                    ", spentMillis=" + spentMillis + "'" +
                    ", priority=" + priority +
                    ", isJoinStationSelect=" + isJoinStationSelect + "'" +
                    '}';
        }

    }

    /**
     * socket测速的监听
     */
    public interface SocketSpeedListener {

        /**
         * 请求响应
         * @param socketSpeedResponse 相应结果
         */
        void onSocketSpeedResponse(@NonNull SocketSpeedResponse socketSpeedResponse);
    }

    /**
     * 设置负载模式
     * @param lbmode 负载模式
     */
    public void setLbMode(String lbmode){
        this.lbmode = lbmode;
    }
}
