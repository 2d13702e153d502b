package com.android.jalvirex.framework.network;

/**
 * 请求协议
 */
public enum ProtocolType {
    /**
     * Only SOCKET goes to SocketService; any other value takes the HTTP path.
     */
    HTTP,
    SOCKET
}
