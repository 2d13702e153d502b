// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (the Flutter engine
// is a renderer that Maven Central doesn't serve). Messages travel as objects, without a codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
