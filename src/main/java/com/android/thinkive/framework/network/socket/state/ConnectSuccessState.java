package com.android.thinkive.framework.network.socket.state;

public class ConnectSuccessState {
}
