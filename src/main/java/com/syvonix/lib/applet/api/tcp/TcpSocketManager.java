package com.syvonix.lib.applet.api.tcp;

import android.util.Base64;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TCP sockets of one applet screen, by socketId. Each call answers null when it was done,
 * else the error text; what arrives on a socket goes to the service JS as onTCPConnect,
 * onTCPMessage (Base64 data), onTCPError and onTCPClose events, on the UI thread.
 */
final class TcpSocketManager {

    private static final String TAG = "TcpSocketManager";

    private final FinAppHomeActivity activity;
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();

    TcpSocketManager(FinAppHomeActivity activity) {
        this.activity = activity;
    }

    String createSocket(String socketId) {
        if (sockets.containsKey(socketId)) {
            return "TCP Socket with socketId " + socketId + " already exist";
        }
        sockets.put(socketId, new Socket());
        return null;
    }

    String connectSocket(final String socketId, final String address, final int port) {
        final Socket socket = sockets.get(socketId);
        if (socket == null) {
            return notExist(socketId);
        }
        // Only the port range 0 to 65535 and a non-blank address are checked here. Resolving and
        // connecting happen on the socket's own thread, and their failures come back as
        // onTCPError.
        if (address.trim().isEmpty() || port < 0 || port > 65535) {
            return "invalid address " + address + ":" + port;
        }
        // connect and read block, so each socket gets a thread that lives until its stream ends or
        // fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(address, port));
                    notifyService("onTCPConnect", socketId, null);
                    InputStream in = socket.getInputStream();
                    // Each read of up to 1024 bytes becomes one onTCPMessage, so 3000 bytes sent
                    // at once may arrive as three or more events.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        notifyService("onTCPMessage", socketId,
                                Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP));
                    }
                } catch (IOException e) {
                    FinAppTrace.d(TAG, "socket " + socketId + ": " + e);
                    // closeSocket and onDestroy take the socket out of the map before closing it.
                    // The exception their close causes in read is therefore not reported as an
                    // error.
                    if (sockets.get(socketId) == socket) {
                        notifyService("onTCPError", socketId, String.valueOf(e.getMessage()));
                    }
                }
                // remove(key, value) drops only this socket and leaves alone a socket made later
                // under the same id. onTCPClose is sent only when the peer or a failure ended the
                // stream, not after closeSocket.
                if (sockets.remove(socketId, socket)) {
                    close(socket);
                    notifyService("onTCPClose", socketId, null);
                }
            }
        }, "TCPSocket-" + socketId).start();
        return null;
    }

    String sendSocketMessage(String socketId, byte[] message) {
        Socket socket = sockets.get(socketId);
        if (socket == null) {
            return notExist(socketId);
        }
        if (!socket.isConnected()) {
            return "TCP Socket with socketId " + socketId + " is not connected";
        }
        try {
            // Writes on the calling thread and can block until the peer takes the data.
            socket.getOutputStream().write(message);
            socket.getOutputStream().flush();
            return null;
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }

    String closeSocket(String socketId) {
        Socket socket = sockets.remove(socketId);
        if (socket == null) {
            return notExist(socketId);
        }
        close(socket);
        return null;
    }

    void onDestroy() {
        for (Socket socket : sockets.values()) {
            close(socket);
        }
        sockets.clear();
    }

    private static String notExist(String socketId) {
        return "TCP Socket with socketId " + socketId + " does not exist";
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void notifyService(final String event, String socketId, String payload) {
        try {
            final JSONObject params = new JSONObject().put("socketId", socketId);
            // Data goes under "message". Other events carry the text as "errMsg", and only when
            // there is one.
            if ("onTCPMessage".equals(event)) {
                params.put("message", payload);
            } else if (payload != null) {
                params.put("errMsg", payload);
            }
            // Reader threads call this, so the JS call is moved to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.notifyServiceSubscribeHandler(event, params.toString(), 0);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
