package com.android.thinkive.framework.network.socket;

import com.android.jalvirex.framework.network.socket.SocketService;
import com.android.jalvirex.framework.network.socket.SocketType;

/**
 * 交易连接的会话密钥
 */
public class TradeSocketHelper {
    private static final TradeSocketHelper INSTANCE = new TradeSocketHelper();

    public static TradeSocketHelper getInstance() {
        return INSTANCE;
    }

    public String getAESKey() {
        // Reads the trade socket's key from SocketService on each call; nothing is cached here.
        return SocketService.getInstance().getKey(SocketType.TRADE);
    }
}
