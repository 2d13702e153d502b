/*
 * Runs a fingerprint identity check off the main thread and reports a boolean result on the main
 * thread. validateFinger wraps FingerprintProviders.checkIdentity in an Observable, subscribes it
 * on the scheduler from createScheduler, and observes the result on the Android main thread. On
 * older systems that scheduler runs on a dedicated HandlerThread kept in scannerThread. quitThread
 * stops that thread after either outcome.
 */
package com.norlatix.counter.model;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;

import rx.Scheduler;

import rx.android.schedulers.HandlerScheduler;

/**
 * Presenter类，封装处理指纹校验的逻辑
 */
public class FingerprintPresenter extends PresenterBase {
    private static final String TAG = "counter_FingerM";

    public FingerprintPresenter(Session session) {
        super(session);
    }

    private HandlerThread scannerThread;

    /**
     * Does nothing when no dedicated thread was created, as on the io scheduler path.
     */
    private void quitThread() {
        if (scannerThread != null) {
            scannerThread.quit();
            scannerThread = null;
        }
    }

    private Scheduler createScheduler() {
        // 低版本系统上使用单独的HandlerThread执行校验
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && MiuiUtils.getVersionCode() < 7) {
            scannerThread = new HandlerThread("passSelector");
            scannerThread.start();
            return HandlerScheduler.from(new Handler(scannerThread.getLooper()));
        } else {
            return rx.schedulers.Schedulers.io();
        }
    }

    public void validateFinger(String tokenId, String sign, final FingerprintCallback callback) {
        Log.d(TAG, "valid finger");
        rx.Observable.create((rx.Observable.OnSubscribe<Boolean>) subscriber -> {
                    try {
                        boolean result = FingerprintProviders.checkIdentity(getSession(), tokenId, sign);
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                        Log.d(TAG, "valid finger result: " + result);
                    } catch (Exception e) {
                        subscriber.onError(e);
                        Log.d(TAG, "valid finger failed.", e);
                    }
                })
                .subscribeOn(createScheduler())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            callback.onResult(result);
                            quitThread();
                        },
                        e -> {
                            // An exception from the check reaches here and is reported as a failed
                            // check, so the callback only ever sees true or false.
                            callback.onResult(false);
                            quitThread();
                        });
    }

    public interface FingerprintCallback {
        void onResult(boolean result);
    }
}
