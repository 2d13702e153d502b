/*
 * Keeps one process-wide list of network-change listeners and registers a receiver for the system
 * connectivity-change broadcast. Callers get the shared instance through getInstance, add
 * listeners, and call init with a Context to register the receiver. getChangedListeners hands out
 * the list itself, so code that reacts to the broadcast can pass each listener a NetWorkState.
 */
package com.android.jalvirex.framework.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络切换事件管理者
 */
public class NetworkChangedManager {

    public interface OnNetChangeListener {
        void onNetChanged(NetWorkState netWorkState);
    }

    private static NetworkChangedManager instance;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static NetworkChangedManager getInstance() {
        if (instance == null) {
            synchronized (NetworkChangedManager.class) {
                if (instance == null) {
                    instance = new NetworkChangedManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps listeners in the order they were added. Duplicates are kept, so adding the same
     * listener twice makes it appear twice.
     */
    private ArrayList<OnNetChangeListener> netChangeEventArrayList = new ArrayList<>();

    public void addChangedListener(OnNetChangeListener netChangeEvent) {
        netChangeEventArrayList.add(netChangeEvent);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the registrations.
     */
    public ArrayList<OnNetChangeListener> getChangedListeners() {
        return netChangeEventArrayList;
    }

    //网络状态变更广播
    public void init(Context context) {
        // Each call builds and registers a new receiver.
        NetworkBroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcastReceiver, inf);
    }
}
