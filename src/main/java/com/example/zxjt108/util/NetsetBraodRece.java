/*
 * Broadcast receiver that checks connectivity whenever it is delivered a broadcast. It shows a
 * short toast only when neither mobile data nor Wi-Fi reports a connection, and does nothing when
 * either one is connected.
 */
package com.example.zxjt108.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 *         类说明 监听手机网络状态
 */

public class NetsetBraodRece extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the broadcast to the PushAutoTrackHelper tracking hook before the check.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo by type can return null, for example on a device without a mobile radio,
        // so each result is null-checked and null counts as disconnected.
        NetworkInfo nwInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //判断数据网络和WiFi是否连接
        if ((nwInfo == null || !nwInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
            Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
        }
    }
}
