/*
 * Pauses the fragment's video when the screen turns off, and plays it again one second after the
 * screen turns back on. The receiver holds the fragment only through a weak reference, so it skips
 * any broadcast that arrives once the fragment is gone.
 */
package com.xiaomi.jr.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.utils.MifiLog;

import java.lang.ref.WeakReference;

class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * Weak, so this receiver does not keep the fragment reachable. Every use first checks get()
     * for null.
     */
    private WeakReference<VideoFragment> fragmentRef;
    private Handler handler = new Handler();

    public ScreenBroadcastReceiver(VideoFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (intent == null || fragmentRef.get() == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
            MifiLog.d("pause call from lock screen");
            fragmentRef.get().pauseVideo(false);
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            // Play is delayed by 1000 ms. The fragment is checked again inside the task because it
            // may be collected during the delay.
            handler.postDelayed(() -> {
                if (fragmentRef.get() != null) {
                    fragmentRef.get().playVideo();
                }
            }, 1000);
        }
    }
}
