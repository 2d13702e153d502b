/*
 * Fans network connectivity changes out to listeners that are held only through weak references.
 * Each broadcast starts a new thread, which reads the current NetworkInfo with the application
 * context and calls every listener that is still reachable. Listeners are therefore notified on
 * that background thread. The one exception is addListener with issueCurrent set, which calls the
 * new listener immediately on the caller's thread. A listener that is only weakly reachable can be
 * collected and then silently stops receiving events.
 */
package com.xiaomi.jr.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.utils.WeakReferences;
import com.xiaomi.jr.common.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStatusReceiver extends BroadcastReceiver {

    /**
     * Copy-on-write list, so a notification pass iterates a snapshot while other threads add or
     * remove listeners.
     */
    private static final CopyOnWriteArrayList<WeakReference<NetworkChangeListener>> listeners = new CopyOnWriteArrayList<>();

    static void notifyStatus(Context context, NetworkInfo info) {
        notifyListeners(context, info);
    }

    private static void notifyListeners(Context context, NetworkInfo info) {
        // References whose listener has been collected yield null and are skipped here, not
        // removed.
        for (WeakReference<NetworkChangeListener> reference : listeners) {
            NetworkChangeListener listener = reference.get();
            if (listener != null) {
                listener.onNetworkChanged(context, info);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is handed to the analytics helper first; with a null context, that call is
        // the only effect.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        if (context != null) {
            // The application context is used so the worker thread never holds a shorter-lived
            // context; a new thread is started for every broadcast.
            Thread thread = new Thread(new NetworkRefreshTask(context.getApplicationContext()));
            thread.start();
        }
    }

    public static void addListener(Context context, NetworkChangeListener listener, boolean issueCurrent) {
        WeakReferences.addWeak(listeners, listener);
        if (issueCurrent) {
            // Runs synchronously on the caller's thread with a fresh lookup, unlike
            // broadcast-driven notifications.
            listener.onNetworkChanged(context, NetworkUtils.getNetworkInfo(context));
        }
    }

    public static void removeListener(NetworkChangeListener listener) {
        WeakReferences.removeWeak(listeners, listener);
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(Context context, NetworkInfo info);
    }

    private static final class NetworkRefreshTask implements Runnable {
        private Context context;

        public NetworkRefreshTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Query the current network info off the main thread and notify the listeners
            NetworkInfo info = NetworkUtils.getNetworkInfo(context);
            notifyStatus(context, info);
        }
    }

}
