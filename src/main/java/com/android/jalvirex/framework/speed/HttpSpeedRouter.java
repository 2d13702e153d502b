/*
 * Runs one probe thread per address and folds their callbacks into a result listener. With no
 * speed path each address is pinged; otherwise it gets an HTTP GET. In first-wins mode only the
 * first success reaches onSuccess and every probe is interrupted. In all-results mode each success
 * is passed on. Counters guarded by the router's lock trigger onAllFailed and onAllFinish once
 * they reach the number of probes added.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.util.Log;

import java.util.ArrayList;

/**
 * 多地址Http地址选取
 */
class HttpSpeedRouter {

    private IOnHttpSpeedResultListener mOnSpeedResultListener;

    /**
     * True passes on every successful address; false passes on only the first.
     */
    private boolean mIsNeedAllResult = false;

    private String mSpeedPath;

    protected boolean isSpeedThreadPoolMode = false;

    private IOnHttpSpeedThreadResponse mIOnHttpSpeedThreadResponse = new IOnHttpSpeedThreadResponse() {

        @Override
        public void onSpeedResponse(String address) {
            // Synchronized on the router, shared with the failure callback, so the counters
            // are updated one callback at a time.
            synchronized (HttpSpeedRouter.this) {
                Log.d("新版地址测速，Http地址测速成功，地址："+address);
                // mHasWinner is set only here. In first-wins mode, later successes skip onSuccess
                // but still count toward completion.
                if (mIsNeedAllResult || !mHasWinner) {
                    mHasWinner = true;
                    mOnSpeedResultListener.onSuccess(address);
                }
                if (!mIsNeedAllResult) {
                    for (BaseSpeedThread speedThread : mSpeedThreads) {
                        speedThread.interrupt();
                    }
                }
                // Example with three addresses: one success and two failures bring the finish
                // count to 3, so onAllFinish fires on the last callback. onAllFailed needs all
                // three probes to fail.
                mThreadFinishCount++;
                if (mThreadFinishCount >= mSpeedThreads.size()) {
                    mOnSpeedResultListener.onAllFinish();
                }
            }
        }
    };

    private IOnHttpSpeedThreadFailedResponse mIOnHttpSpeedThreadFailedResponse = new IOnHttpSpeedThreadFailedResponse() {

        @Override
        public void onFailed(String address) {
            synchronized (HttpSpeedRouter.this) {
                Log.d("新版地址测速，Http地址测速失败，地址："+address);
                // Each failure is reported on its own before the aggregate checks. When every
                // probe fails, onAllFailed is called before onAllFinish in the same callback.
                mThreadFinishCount++;
                mOnSpeedResultListener.onFailed(address);
                mThreadFailedCount++;
                if (mThreadFailedCount >= mSpeedThreads.size()) {
                    mOnSpeedResultListener.onAllFailed();
                }
                if (mThreadFinishCount >= mSpeedThreads.size()) {
                    mOnSpeedResultListener.onAllFinish();
                }
            }

        }
    };
    private ArrayList<BaseSpeedThread> mSpeedThreads = new ArrayList<>();
    private int mThreadFailedCount = 0;
    private  int mThreadFinishCount = 0;
    private boolean mHasWinner = false;

    HttpSpeedRouter(boolean alResult) {
        this.mIsNeedAllResult = alResult;
        ConfigManager mManager = ConfigManager.getInstance();
        // Only the exact config string "true" turns on pool mode.
        isSpeedThreadPoolMode = "true".equals((mManager.getSystemConfigValue("isSpeedThreadPoolMode", "false")));
    }

    void setSpeedPath(String mSpeedPath) {
        this.mSpeedPath = mSpeedPath;
    }

    /**
     * Multiple address speed measurement, http address test speed.
     *
     * @param pResultListener   Испытательный результат Адреса Http
     * @param pAddressList Несколько адресов для проверки.
     *                          <br>
     *                          Например 127.0.0.1:8080 или http://127.0.0.1:8080
     */
    synchronized void speedMultiAddress(IOnHttpSpeedResultListener pResultListener, ArrayList<String> pAddressList) {
        this.mOnSpeedResultListener = pResultListener;
        for (String address : pAddressList) {
            Thread speedThread;
            // A null or empty speed path selects the ping probe.
            if(TextUtils.isEmpty(mSpeedPath)) {
                speedThread = BaseSpeedThread.getPingSpeedThread(address, mIOnHttpSpeedThreadResponse, mIOnHttpSpeedThreadFailedResponse);
            }else {
                speedThread = BaseSpeedThread.getHttpConnectSpeedThread(address,mSpeedPath, mIOnHttpSpeedThreadResponse, mIOnHttpSpeedThreadFailedResponse);
            }
            // Added before starting; callbacks wait on the router lock until every probe is added.
            mSpeedThreads.add((BaseSpeedThread) speedThread);
            // In pool mode the Thread object is handed to the shared pool as a Runnable instead of
            // being started on its own.
            if (isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(speedThread);
            } else {
                speedThread.start();
            }
            Log.d("新版地址测速，开始对地址["+address+"]进行测速");
        }
    }
}
