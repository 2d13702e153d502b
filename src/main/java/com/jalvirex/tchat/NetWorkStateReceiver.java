/*
 * Listens for connectivity changes and tells the native chat SDK whether Wi-Fi and mobile data are
 * each connected. It does nothing until a TChatSdk instance exists; TChatSdk.InitSDK registers
 * this receiver. It reads both network types from ConnectivityManager and calls NetWorkChanged
 * with one boolean for each.
 */
package com.jalvirex.tchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class NetWorkStateReceiver
	extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) {
		PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
		// isInstanced is used instead of getInstance so that a broadcast arriving before InitSDK
		// does not create the singleton.
		if (!TChatSdk.isInstanced()) {
			return;
		}
		ConnectivityManager cm =(
			(ConnectivityManager)context.getSystemService
			(Context.CONNECTIVITY_SERVICE));
		if (cm == null) {
			Log.w("tchat","getSystemService fail");
			return;
		} 
		// If Wi-Fi is not reported at all, nothing is passed on. A device without mobile data
		// reports its Wi-Fi state with mobile data passed on as disconnected.
		NetworkInfo wifiNetWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (wifiNetWorkInfo == null) {
			Log.w("tchat","getNetworkInfo TYPE_WIFI fail");
			return;
		}
		NetworkInfo mobileNetWorkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if (mobileNetWorkInfo == null) {
			Log.w("tchat","getNetworkInfo TYPE_MOBILE fail");
			// When mobile info is missing, the Wi-Fi state is still reported and mobile data is
			// reported as off.
			TChatSdk.getInstance().NetWorkChanged(wifiNetWorkInfo.isConnected(), false);
			return;
		}
		Log.i("tchat","getNetworkInfo pass");
		// The four branches pass exactly wifi.isConnected() and mobile.isConnected(); they differ
		// only in the log line.
		if (wifiNetWorkInfo.isConnected() && mobileNetWorkInfo.isConnected()) {
			Log.i("tchat","WIFI已连接,移动数据已连接");
			TChatSdk.getInstance().NetWorkChanged
				(true,true);
		} else if (wifiNetWorkInfo.isConnected() && !mobileNetWorkInfo.isConnected()){
			Log.i("tchat","WIFI已连接,移动数据已断开");
			TChatSdk.getInstance().NetWorkChanged
				(true,false);
		} else if (!wifiNetWorkInfo.isConnected() && mobileNetWorkInfo.isConnected()) {
			Log.i("tchat","WIFI已断开,移动数据已连接");
			TChatSdk.getInstance().NetWorkChanged
				(false,true);
		} else {
			Log.i("tchat","WIFI已断开,移动数据已断开");
			TChatSdk.getInstance().NetWorkChanged
				(false,false);
		}
	}

}
