package com.android.jalvirex.framework.network.socket;

public class SocketService {
}
