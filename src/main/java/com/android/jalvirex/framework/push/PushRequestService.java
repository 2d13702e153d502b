/*
 * Registers quote-push callbacks and subscription lists with PushMangerHelper under a per-instance
 * flow number, then sends the combined subscription list of all registrants. The flow number is
 * created lazily by whichever method runs first and then reused, so one instance keeps a single
 * key for both its callback and its list. connectService separately sets up the long-lived socket
 * to a fixed address on a background thread.
 */
package com.android.jalvirex.framework.push;

import android.content.Context;

import com.android.jalvirex.framework.network.socket.PushDataConnectManager;
import com.android.jalvirex.framework.push.utils.SubscribePrice;
import com.android.jalvirex.framework.push.utils.manger.PushMangerHelper;
import com.android.jalvirex.framework.util.FlowNoGenerater;

import java.util.ArrayList;

/**行情订阅服务
 *
 */

public class PushRequestService {

	/**
	 * A value of -1 means no number has been assigned yet. Unregistering and list removal only act
	 * on positive values.
	 */
	private int flowNo = -1;

	/**
	 * 取消行情订阅推送
	 */
	public void cancelCallback() {
		if (flowNo > 0) {
			PushMangerHelper.getInstance().unRegister(""+flowNo);
		}
	}


	/**
     * 发送行情订阅请求
     * @param demand 指令
     */
    public void sendSubRequest(ArrayList<String> demand, OnTkPushCallback callback) {
        if (flowNo < 0) {
            flowNo = FlowNoGenerater.getInstance().generaterFlowNo();
        }
        // The callback is registered before the list is stored, so it is in place when the pushed
        // data for the new list arrives.
        PushMangerHelper.getInstance().register(""+flowNo, callback);
		PushMangerHelper.getInstance().putSubscribeList(""+flowNo, demand);
        // The full list from every registered instance is resent, not just this instance's demand;
        // nothing is sent if that list is empty.
        ArrayList<String> list = PushMangerHelper.getInstance().getAllSubscribeList();
        if (list != null && !list.isEmpty()) {
			SubscribePrice.sendSubRequest(list);
		}
    }

	public void sendSubQQQHRequest(ArrayList<String> demand, OnTkPushCallback callback) {
		if (flowNo < 0) {
			flowNo = FlowNoGenerater.getInstance().generaterFlowNo();
		}
		setOnPushCallback(callback);
		PushMangerHelper.getInstance().putSubscribeList(""+flowNo, demand);
		ArrayList<String> list = PushMangerHelper.getInstance().getAllSubscribeList();
		if (list != null && !list.isEmpty()) {
			SubscribePrice.sendSubQQQHRequest(list);
		}
	}
	public void setOnPushCallback(OnTkPushCallback callback) {
		if (flowNo < 0) {
			flowNo = FlowNoGenerater.getInstance().generaterFlowNo();
		}
		PushMangerHelper.getInstance().register(""+ flowNo, callback);
	}
	
	/**
	 * 取消行情订阅推送
	 */
	public void cancelSubscribe() {
		cancelCallback();
		if (flowNo > 0) {
			PushMangerHelper.getInstance().removeSubscribeList(""+ flowNo);
		}
		// Runs even when this instance never registered anything.
		SubscribePrice.cancelRequest();
	}
	
	
	/**
	 * 初始化长连接服务
	 * @param context
	 */
	public void connectService(final Context context) {
        // Also the key into the shared connection-manager map, so every instance reuses one
        // manager per host:port.
        final String URL = "203.0.113.10" + ":" + 10003;

		PushDataConnectManager connectManager = PushDataConnectManager.mConnectManagerMap.get(URL);
		if (connectManager==null) {
			connectManager = new PushDataConnectManager(context);
            PushDataConnectManager.mConnectManagerMap.put(URL, connectManager);
		}
		connectManager.setUrlName("HQ_PUSH_SOCKET");
		// Skips connecting when the manager is already authenticated or a connection attempt is in
		// progress.
		if (!connectManager.isAuthed() && !connectManager.isConnecting()) {
			connect(connectManager, "203.0.113.10", 10003);
		}
	}


    /**
     * 异步连接socket
     */
    private void connect(final PushDataConnectManager connectManager, final String host, final int port) {
        // Connecting runs on a new thread so the caller, possibly the UI thread, is not blocked.
        new Thread() {
            @Override
            public void run() {
                connectManager.connect(false, host, port);
            }
        }.start();

    }


}
