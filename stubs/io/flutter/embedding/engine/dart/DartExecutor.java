// Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor. There is no
// Dart side: messages sent to Dart are kept in order (a call without a Dart handler is answered
// as Flutter answers it, with no reply), and deliverFromDart hands a message to the app's handler
// of a channel as the engine would.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final List<Object[]> sent = new ArrayList<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        sent.add(new Object[]{channel, message});
        if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Hands a message from Dart to the channel's handler; with none, the reply is empty.
     */
    public void deliverFromDart(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply != null ? reply : r -> { });
        } else if (reply != null) {
            reply.reply(null);
        }
    }

    /** The messages sent to Dart so far, each as {channel, message}. */
    public List<Object[]> getSentMessages() {
        return sent;
    }
}
