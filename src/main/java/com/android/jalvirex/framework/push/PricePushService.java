/*
 * An Android service that owns the quote socket client and keeps it alive. onCreate builds a
 * TcpClient for the static ip and port and starts it. It also schedules a watchdog that restarts
 * the client whenever TcpClient reports it is not live. onStartCommand either rebuilds the client
 * or pushes a new server address into TcpClient's statics. onDestroy cancels the watchdog, shuts
 * down its executor and then stops and closes the client.
 */
package com.android.jalvirex.framework.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 订阅行情服务
 */
public class PricePushService extends Service {
    public static final String TAG = "======socket=======";
    /* server */
    public static String ip;
    public static int port;
    public static String tempIp;


    TcpClient mClient;
    /**
     * A single thread runs both the watchdog and the cancel task, so the two never overlap.
     */
    private ScheduledExecutorService scheduler
            = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> beeperHandle = null;
    private final IBinder myBinder = new LocalBinder();

    /**
     * 关闭计划任务
     */
    private void shutDownSchedule() {
        scheduler.shutdown();
    }

    /**
     * 停止计划任务
     */
    private void stopSchedule() {
        // Cancelling through the scheduler queues the cancel behind any watchdog run already in
        // progress. This relies on beeperHandle having been set by beepForAnHour in onCreate.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                beeperHandle.cancel(true);
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * 每隔指定时间去判断后台Socket任务是否存活
     */
    public void beepForAnHour() {
        final Runnable beeper = new Runnable() {
            @Override
            public void run() {
                if (TcpClient.isNotLive()) {
                    if (mClient == null) {
                        mClient = TcpClient.getTcpClient(PricePushService.this, ip, port);
                    }
                    // Stop is called before start so a half-dead connection is torn down before
                    // reconnecting.
                    mClient.stop();
                    mClient.start();
                }
            }
        };
        // The first liveness check happens 60 seconds after creation, then every 60 seconds.
        beeperHandle = scheduler.scheduleAtFixedRate(beeper, 60, 60, TimeUnit.SECONDS);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tempIp = ip;
        mClient = TcpClient.getTcpClient(this, tempIp, port);
        mClient.start();
        beepForAnHour();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order matters: after shutdown the executor rejects new tasks, so the cancel must be
        // scheduled first.
        stopSchedule();
        shutDownSchedule();
        mClient.stop();
        mClient.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        // With an empty ip nothing happens, and the client keeps its current address.
        if (!TextUtils.isEmpty(ip)) {
            if (mClient == null || TcpClient.isNotLive()) {
                tempIp = ip;
                mClient = TcpClient.getTcpClient(this, tempIp, port);
                mClient.stop();
                mClient.start();
            } else {
                // With a live client only the target address changes; clearing sIsRun lets the
                // client's own logic pick up the new server.
                TcpClient.sServerIp = tempIp = ip;
                TcpClient.sServerPort = port;
                if (TcpClient.sIsRun) {
                    TcpClient.sIsRun = false;
                }
            }
        }
        /**
         * 服务类型
         * START_NOT_STICKY 在运行onStartCommand后service进程被kill后，并不会被重启
         * START_STICKY 在service进程被kill后，会尝试重新创建service，并执行onStartCommand方法，但是不会传递之前传递过来的intent
         * START_REDELIVER_INTENT 在运行onStartCommand后，service进程被kill后，系统将会再次启动service，并传入最后一个intent
         */
        return START_NOT_STICKY;
    }

    /**
     * 提供实例
     */
    private class LocalBinder extends Binder {
        PricePushService getService() {
            return PricePushService.this;
        }
    }
}
