package com.android.thinkive.framework.network.socket.state;

import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

/**
 * 会话已建立、需登录认证：把登录请求（带会话加密后的密码）放到请求队列最前
 */
public class BuildAuthState {
    private final String mUserName;
    private final String mPassword;

    public BuildAuthState(ConnectManager connectManager, String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    public void request(ConnectManager connectManager) {
        SocketRequestBean login = connectManager.getLoginRequestBean();
        // Without a login request bean, nothing is queued.
        if (login == null) return;
        // A null user name or password is sent as an empty string. The bean's params are changed
        // in place.
        login.getParam().put("user_name", mUserName == null ? "" : mUserName);
        login.getParam().put("password", mPassword == null ? "" : mPassword);
        // Goes straight to the request queue, bypassing the wait list used before authentication.
        connectManager.getRequestQueue().offer(login);
    }
}
