package com.android.jalvirex.framework.network.socket;

/**
 * Socket 连接类型：各市场行情（A 股、港股、期货、指数及其新协议 _2/_3）、资讯、交易、条件单、统一接入
 */
public enum SocketType {
    /**
     * COrderSocketHelper reads the key of the C_ORDER connection to decrypt condition order
     * replies.
     */
    A, A_2, HK, HK_2, BF, BF_2, BF_3, INDEX, INFO, TRADE, T_TRADE, C_ORDER, TK_SOCKET
}
