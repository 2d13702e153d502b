/*
 * Receives each local broadcast whose action TkLocalBroadcastManager registered and passes the
 * parsed "params" payload to the listener stored for that action.
 */
package com.android.thinkive.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.json.JSONObject;

class TkLocalBroadcastReceiver extends BroadcastReceiver {
    public TkLocalBroadcastReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
        // Actions without a listener are ignored. A missing or malformed "params" extra, or an
        // exception in the listener, is caught and dropped.
        TkLocalBroadcastManager.OnBroadcastListener broadcastListener = TkLocalBroadcastManager.getInstance().getBroadcastListeners().get(intent.getAction());
        if (broadcastListener != null) {
            try {
                String param = intent.getStringExtra("params");
                JSONObject messageObject = new JSONObject(param);
                //执行回调函数
                broadcastListener.onBroadcastMessage(context,intent.getAction(), messageObject);
            } catch (Exception e) {
            }
        }
    }
}
