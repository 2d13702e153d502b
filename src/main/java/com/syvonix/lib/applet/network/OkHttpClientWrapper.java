package com.syvonix.lib.applet.network;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The engine's handle on an OkHttpClient for the calls it opens (the mini-program sockets).
 */
public final class OkHttpClientWrapper {

    private final OkHttpClient client;

    public OkHttpClientWrapper(OkHttpClient client) {
        this.client = client;
    }

    public WebSocket newWebSocket(Request request, WebSocketListener listener) {
        return client.newWebSocket(request, listener);
    }
}
