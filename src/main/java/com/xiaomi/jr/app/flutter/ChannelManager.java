/*
 * Holds one static Flutter MethodChannel and a map from method name to handler, linking Dart calls
 * and Java calls. attach creates the channel and routes each incoming call to the handler
 * registered for its name. The handler's return value is sent as a success, sent as an error if it
 * is an ErrorResult, or not sent at all for NOT_HANDLED. The map is read on every call, so
 * handlers may be registered before or after attach. disposeHandlers and resetChannel clear this
 * state, after which invokeMethod does nothing until attach runs again.
 */
package com.xiaomi.jr.app.flutter;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ChannelManager {

    private static final String CHANNEL_NAME = "mifi_method_channel";

    /**
     * ChannelResult posts its replies to the main looper, so a handler may answer from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A plain HashMap with no locking. Registering a method name a second time replaces the
     * earlier handler.
     */
    private static Map<String, ChannelHandler> handlers = new HashMap<>();

    private static MethodChannel channel;

    public static void resetChannel() {
        channel = null;
    }

    public static void disposeHandlers() {
        for (ChannelHandler handler : handlers.values()) {
            handler.dispose();
        }

        handlers.clear();
    }

    public static void attach(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler((call, result) -> {
            ChannelHandler handler = handlers.get(call.method);
            if (handler != null) {
                ChannelResult channelResult = new ChannelResult(result);
                Object resultData = handler.handle(call.arguments, channelResult);
                // the handler answers later through channelResult
                if (ChannelHandler.NOT_HANDLED == resultData) {
                    return;
                }
                // An ErrorResult becomes a channel error; any other value, null included, is sent
                // as a success.
                if (resultData instanceof ErrorResult) {
                    ErrorResult errorResult = (ErrorResult) resultData;
                    result.error(errorResult.code, errorResult.message, errorResult.details);
                } else {
                    result.success(resultData);
                }
            } else {
                result.error("no handler", null, null);
            }
        });
    }

    public static void registerHandler(String method, ChannelHandler handler) {
        handlers.put(method, handler);
    }

    public static void invokeMethod(String method, Object data, MethodChannel.Result callback) {
        if (channel != null) {
            channel.invokeMethod(method, data, callback);
        }
    }

    public interface ChannelHandler {
        /**
         * A sentinel compared by identity in attach, so only this exact instance suppresses the
         * immediate reply.
         */
        Object NOT_HANDLED = new Object();

        Object handle(Object data, ChannelResult result);

        default void dispose() {
            ChannelHandlers.releaseHandler(this);
        }
    }

    /**
     * Values a handler answers with: NONE is an empty answer.
     */
    public interface Result {
        Object NONE = null;
    }

    public static class ChannelResult {
        private MethodChannel.Result result;

        public ChannelResult(MethodChannel.Result result) {
            this.result = result;
        }

        public void success(Object data) {
            mainHandler.post(() -> result.success(data));
        }

        public void error(String code) {
            error(code, null, null);
        }

        public void error(String code, String message, Object details) {
            mainHandler.post(() -> result.error(code, message, details));
        }
    }

    /**
     * Returned from handle to make attach reply through result.error. The two-argument constructor
     * leaves details null.
     */
    public static class ErrorResult {
        String code;
        String message;
        Object details;

        public ErrorResult(String code, String message) {
            this(code, message, null);
        }

        public ErrorResult(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }
}
