package com.android.jalvirex.framework.network.socket;

/**
 * 条件单连接的会话密钥
 */
public class COrderSocketHelper {
    private static final COrderSocketHelper INSTANCE = new COrderSocketHelper();

    public static COrderSocketHelper getInstance() {
        return INSTANCE;
    }

    public String getAESKey() {
        // Read on every call, so it follows whichever C_ORDER connection is currently
        // authenticated; null if there is none.
        return SocketService.getInstance().getKey(SocketType.C_ORDER);
    }
}
