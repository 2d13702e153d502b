package com.norlatix.counter.model;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.norlatix.common.base.PresenterBase;
import com.norlatix.common.data.Session;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;

import m.e_2;

import rx.android.d.b_2;

/**
 * Presenter类，封装处理指纹校验的逻辑
 */
public class FingerprintPresenter extends PresenterBase {
    private static final String TAG = "counter_FingerM";

    public FingerprintPresenter(Session session) {
        super(session);
    }

    private HandlerThread scannerThread;

    private void quitThread() {
        if (scannerThread != null) {
            scannerThread.quit();
            scannerThread = null;
        }
    }

    /**
     * On API levels below 23 with a MIUI version below 7, the check runs on its own HandlerThread,
     * which is stored so it can be quit later; otherwise the shared scheduler is used.
     */
    private e_2 createScheduler() {
        // 低版本系统上使用单独的HandlerThread执行校验
        if (Build.VERSION.SDK_INT < 23 && MiuiUtils.getVersionCode() < 7) {
            scannerThread = new HandlerThread("passSelector");
            scannerThread.start();
            return b_2.a(new Handler(scannerThread.getLooper()));
        } else {
            return m.q.e_2.c();
        }
    }

    public void validateFinger(String tokenId, String sign, final FingerprintCallback callback) {
        Log.d(TAG, "valid finger");
        // The identity check blocks, so it runs off the main thread and delivers its result on the
        // main thread.
        m.b_2.a((m.b_2.j0<Boolean>) subscriber -> {
                    try {
                        boolean result = FingerprintProviders.checkIdentity(getSession(), tokenId, sign);
                        subscriber.a(result);
                        subscriber.onCompleted();
                        Log.d(TAG, "valid finger result: " + result);
                    } catch (Exception e) {
                        subscriber.onError(e);
                        Log.d(TAG, "valid finger failed.", e);
                    }
                })
                .d(createScheduler())
                .a(rx.android.d.a.a())
                .b(result -> {
                            callback.onResult(result);
                            quitThread();
                        },
                        e -> {
                            callback.onResult(false);
                            quitThread();
                        });
    }

    public interface FingerprintCallback {
        void onResult(boolean result);
    }
}
