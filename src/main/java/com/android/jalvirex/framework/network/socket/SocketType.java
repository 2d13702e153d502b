package com.android.jalvirex.framework.network.socket;

public enum SocketType {
}
