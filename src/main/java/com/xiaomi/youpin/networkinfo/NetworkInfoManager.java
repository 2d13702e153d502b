/*
 * Tracks the device's current network: its transport type, IP address family, Wi-Fi SSID, BSSID
 * and DHCP info, and SIM operator. It passes each change on to listeners that it holds weakly.
 * register must run first, because it starts the private handler thread, stores the context and
 * registers a ConnectivityCallback. That callback calls onTransportChanged and
 * onAddressTypeChanged, which store the new code at once and then post a task to the handler
 * thread. The task refreshes the Wi-Fi or cellular details and notifies the listeners. addListener
 * and removeListener also post to that handler, so they too need register to have run.
 */
package com.xiaomi.youpin.networkinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.xiaomi.youpin.networkinfo.callback.ConnectivityCallback;
import com.xiaomi.youpin.networkinfo.callback.ConnectivityListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class NetworkInfoManager implements ConnectivityListener{
    /**
     * Guards register against registering twice; unregister clears it, so a later register runs
     * the whole setup again.
     */
    private boolean registered = false;
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private Handler handler = null;
    private Context context = null;
    // 传输类型
    private int transportType = 0;
    // 地址类型
    private int addressType = 0;
    // Wi-Fi SSID
    private String ssid = "unknown";
    // Wi-Fi BSSID
    private String bssid = "unknown";
    // 运营商
    private String simOperator = "unknown";
    private DhcpInfo dhcpInfo = null;

    /**
     * Keys are weak, so a listener that nothing else references can be dropped without
     * removeListener; callers must keep their own reference. All adds, removes and iterations run
     * in tasks posted to the handler.
     */
    private final Set<NetworkInfoListener> listeners = Collections.newSetFromMap(new WeakHashMap<NetworkInfoListener, Boolean>());

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is built
     * lazily, and JVM class initialisation makes that build happen once.
     */
    private static final class SingletonHolder {
        private static final NetworkInfoManager instance = new NetworkInfoManager();
    }

    public static synchronized NetworkInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Each call starts a new thread named "com.xiaomiyoupin.networkinfo". handleMessage only
     * defers to the default, so the looper exists just to run posted Runnables in order.
     */
    private void startHandlerThread() {
        // 创建一个新的HandlerThread，并启动
        HandlerThread handlerThread = new HandlerThread("com.xiaomiyoupin.networkinfo");
        handlerThread.start();

        // 创建一个Handler，用于处理消息
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }
    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }
    public String getBssid() {
        return bssid;
    }
    public String getSsid() {
        return ssid;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Needs a prior register, since connectivityManager and networkCallback are set only there.
     * The handler thread and the cached values are left as they are.
     */
    public void unregister(){
        connectivityManager.unregisterNetworkCallback(networkCallback);
        registered = false;
    }

    /**
     * Returns null if the Wi-Fi service, its connection info or the call fails in any way (any
     * Throwable). That null then replaces the cached "unknown".
     */
    private String fetchSsid(Context context) {
        String result = null;
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();
            if (connectionInfo != null) {
                result = connectionInfo.getSSID();
            }
        } catch (Throwable ignored) {
            // 获取失败时返回null
        }
        return result;
    }

    /**
     * Any failure yields null, so after a cellular switch getSimOperator can return null instead
     * of "unknown".
     */
    private String fetchSimOperator(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private DhcpInfo fetchDhcpInfo(Context context) {
        try {
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private String fetchBssid(Context context) {
        String result = null;
        try {
            WifiInfo connectionInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo();
            if (connectionInfo != null) {
                result = connectionInfo.getBSSID();
            }
        } catch (Throwable ignored) {
            // 获取失败时返回null
        }
        return result;
    }

    /**
     * Does nothing while already registered. From API 24 on it follows the system default network.
     * Below that it registers with a default NetworkRequest, so callbacks can arrive for more than
     * the active network; ConnectivityCallback.isActiveNetwork screens those.
     */
    public void register(Context context) {
        if (registered) {
            return;
        }
        startHandlerThread();
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityCallback callback = new ConnectivityCallback(this);
        networkCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(callback);
        } else {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
        registered = true;
    }

    @Override
    public void onTransportChanged(final int transportType) {
        // Stored on the caller's thread before posting, so getTransportType shows the new code
        // before the Wi-Fi or SIM details are refreshed and before listeners hear of it.
        this.transportType = transportType;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 1: Wi-Fi, 2: 蜂窝网络
                if (transportType == 1) {
                    // Wi-Fi details are refreshed only for code 1. For other transports the
                    // previous ssid, bssid and dhcpInfo stay cached.
                    ssid = fetchSsid(context);
                    dhcpInfo = fetchDhcpInfo(context);
                    bssid = fetchBssid(context);
                } else if (transportType == 2) {
                    simOperator = fetchSimOperator(context);
                }
                // Listeners are called after the fetch in the same task, so a listener can read
                // fresh values through the getters.
                synchronized (listeners) {
                    for (NetworkInfoListener listener : listeners) {
                        listener.onTransportChanged(transportType);
                    }
                }
            }
        });
    }

    @Override
    public void onAddressTypeChanged(final int addressType) {
        this.addressType = addressType;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (NetworkInfoListener listener : listeners) {
                        listener.onAddressTypeChanged(addressType);
                    }
                }
            }
        });
    }

    /**
     * The null check throws at once on the caller's thread, but the add runs later on the handler.
     * Tasks run in FIFO order, so if a change task was posted just before, this listener misses
     * that change.
     */
    public void addListener(final NetworkInfoListener listener) {
        if (listener == null) throw new NullPointerException();

        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    public void removeListener(final NetworkInfoListener listener) {
        if (listener == null) throw new NullPointerException();

        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    public int getTransportType() {
        return transportType;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public DhcpInfo getDhcpInfo() {
        return dhcpInfo;
    }
}
