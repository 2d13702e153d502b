/*
 * Reports loading, retry and network changes for one page to its LoadListener, with all of this
 * work running on the main looper. initHandler must be called before any other method because
 * every path uses the handler. requestLoad and finishLoading post their work to that handler, so
 * loaded and retryCount are only changed on the main thread. A loading notice is a MSG_DISMISS
 * message whose arg1 carries showLoading as 1 or 0. A retry tick fires once per scheduleRetry,
 * after a delay given by NetworkRetryPolicy. releaseHandler drops everything that is still
 * pending.
 */
package com.xiaomi.jr.base;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.jr.http.NetworkStatusReceiver;
import com.xiaomi.jr.http.gslb.NetworkRetryPolicy;

public class NetworkLoadController {
    private static final int NO_DELAY = 0;
    /**
     * Grace period before a network load reports its loading state. If finishLoading arrives
     * within it, the pending message is removed and the listener sees only onFinished.
     */
    private static final long DELAY_MS = 200;

    private static final int MSG_DISMISS = 1;
    private static final int MSG_UPDATE = 1;
    /**
     * True from the first requestLoad until finishLoading. While it is true, further network
     * requests send no new loading notice.
     */
    private boolean loaded;
    private Handler handler;
    private int retryCount;
    private LoadListener listener;
    private Context appContext;

    public NetworkLoadController(Context context, LoadListener loadListener) {
        this.appContext = context.getApplicationContext();
        this.listener = loadListener;
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS) {
                // arg1 is 1 only when sendResult was given showLoading true.
                listener.onLoadingChanged(msg.arg1 == MSG_UPDATE);
            }
            return true;
        }
    };

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires once per scheduleRetry and is not re-posted, so the count grows by one for
            // each scheduled retry that is not cancelled. finishLoading resets it to 0.
            retryCount++;
            listener.onRetryCount(retryCount);
        }
    };

    private NetworkStatusReceiver.NetworkChangeListener networkCallback =
            new NetworkStatusReceiver.NetworkChangeListener() {

                @Override
                public void onNetworkChanged(final Context context, final NetworkInfo info) {
                    // Network changes are re-posted to the handler so the listener is always
                    // called on the main thread.
                    handler.post(() -> listener.onNetworkChanged(info));
                }
            };

    private void cancelRetry() {
        handler.removeCallbacks(retryRunnable);
    }

    private void scheduleRetry() {
        // Removing first keeps at most one retry pending, so rescheduling restarts the delay
        // instead of stacking ticks.
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, NetworkRetryPolicy.getRetryDelay(appContext));
    }

    public void initHandler() {
        handler = new Handler(Looper.getMainLooper(), messageCallback);
    }

    public void releaseHandler() {
        // A null token removes every pending callback and message of this handler, including
        // retries and loading notices.
        handler.removeCallbacksAndMessages(null);
    }

    public void unregisterNetworkReceiver() {
        NetworkStatusReceiver.removeListener(networkCallback);
    }

    public void registerNetworkReceiver() {
        NetworkStatusReceiver.addListener(appContext, networkCallback, true);
    }

    /**
     * 请求网络时必须调用
     *
     * @param needCharging true时启动重试计时
     * @param needNetwork  false时立即发送加载状态，否则仅在未加载时延迟发送
     * @param showLoading  是否显示加载状态
     */
    public void requestLoad(final boolean needCharging, final boolean needNetwork,
                            final boolean showLoading) {
        handler.post(() -> {
            if (needCharging) {
                scheduleRetry();
            }
            // Example: two requests in a row with needNetwork true. The first sends a notice after
            // 200 ms and sets loaded; the second sends nothing. A request with needNetwork false
            // sends a notice at once, every time.
            if (!needNetwork) {
                sendResult(showLoading, NO_DELAY);
                loaded = true;
            } else if (!loaded) {
                sendResult(showLoading, DELAY_MS);
                loaded = true;
            }
        });
    }

    /**
     * 请求网络返回结果时必须调用
     *
     * @param success 获取数据是否成功
     */
    public void finishLoading(boolean success) {
        handler.post(() -> {
            // Only a load that was started is finished. A second finishLoading without a new
            // requestLoad does not call onFinished again.
            if (loaded) {
                cancelRetry();
                retryCount = 0;
                handler.removeMessages(MSG_DISMISS);
                listener.onFinished(success);
                loaded = false;
            }
        });

    }

    private void sendResult(boolean showLoading, long delay) {
        // Replaces any pending loading notice, so only the latest showLoading value is delivered.
        handler.removeMessages(MSG_DISMISS);
        Message msg = Message.obtain();
        msg.what = MSG_DISMISS;
        msg.arg1 = showLoading ? MSG_UPDATE : NO_DELAY;
        handler.sendMessageDelayed(msg, delay);
    }

    public interface LoadListener {
        void onNetworkChanged(NetworkInfo info);

        void onLoadingChanged(boolean needExposeLoading);

        void onRetryCount(int count);

        void onFinished(boolean success);
    }
}
