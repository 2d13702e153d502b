/*
 * Runs a background reconnection loop for one socket address. It stops once the connection manager
 * reports authentication, the thread is interrupted, or a connection attempt is already in
 * progress. On each pass with the device online, it either reconnects straight to the stored host
 * and port or asks the address config's router to speed-test candidates. In the second case, the
 * listener built in the constructor picks a host, overwrites mServerIp and mPort, and connects on
 * a fresh thread. Between passes the thread sleeps for a backoff that grows with the number of
 * passes made while online.
 */
package com.android.thinkive.framework.network.socket;

import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.speed.SocketSpeedThread;
import com.android.jalvirex.framework.speed.SpeedOptions;
import com.android.jalvirex.framework.speed.SpeedResponseListener;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;

import java.util.List;

public class ReconnectionThread extends Thread{
    private ConnectManager mConnectManager;
    /**
     * Counts loop passes made while the network was up; it feeds the backoff in waiting() and is
     * never reset here.
     */
    private int waiting;
    /**
     * Target host and port, written by the constructor and by the speed-test listener and read by
     * later passes of run().
     */
    private String mServerIp;
    private int mPort;
    /**
     * Key into ConfigManager's address configs; an empty value skips routing and reconnects
     * directly to the stored host and port.
     */
    private String mUrlName;
    private SpeedResponseListener mPrioritySpeedCallBack;


    ReconnectionThread(ConnectManager manager, String serverIp, int port, String urlName) {
        mConnectManager = manager;
        waiting = 0;
        mServerIp = serverIp;
        mPort = port;
        mUrlName = urlName;
        // Receives speed-test results and treats element 0 as the default choice; if that entry
        // failed the test, nothing reconnects from here.
        mPrioritySpeedCallBack = new SpeedResponseListener() {

            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> responseList) {

                if (responseList != null && responseList.size() != 0) {
                    SocketSpeedThread.SocketSpeedResponse mSpeedResponse = responseList.get(0);
                    long spentMills = mSpeedResponse.spentMillis;

                    // 10000 与 9999 表示测速未成功
                    if (spentMills != 10000L && spentMills != 9999L) {

                        boolean hasSelectAddres = false;
                        AddressConfigBean configBean = ConfigManager.getInstance().getAddressConfigBean(mUrlName);
                        // A configured preferred address wins over element 0 only if it appears in
                        // the list and its own test succeeded; the loop stops at the first
                        // matching address either way.
                        if (configBean.isHasSelectPriorityValue()) {
                            String selectPriorityValue = configBean.getSelectPriorityValue();
                            if (!TextUtils.isEmpty(selectPriorityValue)) {
                                for (int i = 0; i < responseList.size(); i++) {
                                    SocketSpeedThread.SocketSpeedResponse bean = responseList.get(i);
                                    if (selectPriorityValue.equals(bean.urlAddress)) {
                                        /*
                                         * 判断selctKey对应的地址是否测速成功
                                         */
                                        long selectSpentMills = bean.spentMillis;
                                        if (selectSpentMills != 10000L && selectSpentMills != 9999L) {
                                            hasSelectAddres = true;
                                            // Records the preferred address as both the priority
                                            // and the current address in the shared config bean.
                                            configBean.setPriorityValue(bean.urlAddress);
                                            configBean.setPrioritySpentMillis(bean.spentMillis);
                                            configBean.setPriorityLevel(bean.priority);
                                            configBean.setCurrentAddress(bean.urlAddress);
                                            mServerIp = FormatUtil.formatUrlToHost(bean.urlAddress);
                                            mPort = FormatUtil.formatUrlToPort(bean.urlAddress);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Falls back to the first result; an empty address there keeps the
                        // previous host and port.
                        if (!hasSelectAddres) {
                            if (!TextUtils.isEmpty(mSpeedResponse.urlAddress)) {
                                mServerIp = FormatUtil.formatUrlToHost(mSpeedResponse.urlAddress);
                                mPort = FormatUtil.formatUrlToPort(mSpeedResponse.urlAddress);
                            }
                        }

                        Log.d("断线重连:断线重连的Socket测速完成回调了！开始真正重连！ip:port = " + mServerIp + ":" + mPort);
                        Log.w("===============开始-断线重连-2......");
                        // connect runs on its own thread, so the listener returns without waiting
                        // for the connection.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mConnectManager.connect(true, mServerIp, mPort);
                            }
                        }).start();
                    } else {
                        Log.w("socket测速，断线重连！当前为无网状态，暂无可用连接地址，不进行重连操作！！");
                    }

                } else {
                    Log.w("socket测速，断线重连！当前为无网状态，暂无可用连接地址，不进行重连操作！！");
                }

            }
        };
    }

    /**
     * Backoff in seconds from the pass count: 0–7 gives 2, 8–13 gives 10, 14–20 gives 15, and
     * above 20 gives 20. For example, after the ninth online pass waiting is 9 and the thread
     * sleeps 10 s.
     */
    private int waiting() {
        if (waiting > 20) {
            return 20;
        } else if (waiting > 13) {
            return 15;
        } else if (waiting > 7) {
            return 10;
        } else {
            return 2;
        }
    }

    @Override
    public void run() {
        try {
            for (;;) {
                // Checked before each pass, so a successful reconnect ends the loop at the next
                // wake-up.
                if (isInterrupted() || mConnectManager.isAuthed()) {   // 是否打断
                    break;
                } else if (!mConnectManager.isConnecting()) {     // 是否正在连接中
                    Log.w("===============断线重连线程运行中......");
                    if (NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
                        //如果urlName为空，直接走老逻辑
                        if(!TextUtils.isEmpty(mUrlName)){
                            AddressConfigBean configBean = ConfigManager.getInstance().getAddressConfigBean(mUrlName);
                            // Load-balancing mode "-1" means a single direct connect, and return
                            // ends the thread with no retries.
                            if (configBean != null && "-1".equals(configBean.getLbMode())) {
                                mConnectManager.connect(true, mServerIp, mPort);
                                return;
                            }
                            // Without a config bean or router nothing is attempted this pass,
                            // though the counter still advances.
                            if (configBean != null && configBean.getRouter() != null) {
                                if ("1".equals(configBean.getRouteStrategy())) {
                                    //直接重连策略
                                    Log.w("===============开始-断线重连-3......");
                                    mConnectManager.connect(true, mServerIp, mPort);
                                } else {
                                    // Sets isAutoRoute on the shared SpeedOptions singleton before
                                    // routing; results come back through mPrioritySpeedCallBack,
                                    // not to this loop.
                                    SpeedOptions instance = SpeedOptions.getInstance();
                                    instance.isAutoRoute = true;
                                    configBean.getRouter().addOptions(instance).route(configBean, mPrioritySpeedCallBack);
                                    Log.d("断线重连:断线重连前的Socket测速开始！");
                                }
                            }
                        }
                        else {
                            Log.w("===============开始-断线重连-1......");
                            mConnectManager.connect(true, mServerIp, mPort);
                        }
                        ++waiting;
                    }

                    // Sleeps even when offline, but the counter is not incremented, so time spent
                    // offline does not lengthen the backoff.
                    Thread.sleep(waiting() * 1000L);
                } else {
                    // A connection already in progress ends this thread instead of waiting on it.
                    break;
                }
             }
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the thread after printing the stack trace.
            e.printStackTrace();
        }
    }
}
