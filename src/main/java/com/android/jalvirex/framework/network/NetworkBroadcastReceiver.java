package com.android.jalvirex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.util.NetWorkUtil;

import java.util.ArrayList;

/**
 * 网络状态变更广播：把当前网络状态通知 NetworkChangedManager 的监听者
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetWorkState state = NetWorkUtil.getNetWorkStatus(context);
        for (NetworkChangedManager.OnNetChangeListener l
                : new ArrayList<>(NetworkChangedManager.getInstance().getChangedListeners())) {
            l.onNetChanged(state);
        }
    }
}
