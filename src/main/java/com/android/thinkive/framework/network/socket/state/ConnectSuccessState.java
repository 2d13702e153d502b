package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.socket.ConnectManager;

/**
 * 连接认证成功：之后的应答交给业务包解析，等待中的请求进入请求队列
 */
public class ConnectSuccessState {
    public ConnectSuccessState(ConnectManager connectManager) {
    }

    public void request(ConnectManager connectManager) {
        connectManager.setAuthHandler(null);
        // Under the manager's lock, so a request addRequest puts in the wait list meanwhile is
        // not cleared without being queued.
        synchronized (connectManager) {
            connectManager.pullWaitListToRequestQueue();
            connectManager.clearWaitList();
        }
    }
}
