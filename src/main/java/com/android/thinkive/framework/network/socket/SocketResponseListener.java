package com.android.thinkive.framework.network.socket;

public interface SocketResponseListener {
}
