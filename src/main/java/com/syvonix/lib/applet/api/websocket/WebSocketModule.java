/*
 * Bridges applet socket events to one WebSocketManager. The manager is created on the first invoke
 * and reused for every later event. Each handler reads its arguments from param and passes the
 * caller's socketId to the manager, which returns null on success or a message string on failure.
 * Socket URLs must pass the runtime's DomainChecker before a task is created. onDestroy hands
 * teardown to the manager if one was made.
 */
package com.syvonix.lib.applet.api.websocket;

import android.util.Base64;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import okio.ByteString;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.modules.domain.DomainCheckResult;
import com.syvonix.lib.applet.modules.domain.DomainChecker;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

import java.util.List;

/**
 * 网络接口组件
 */
public final class WebSocketModule extends BaseApi {

    private final FinAppHomeActivity activity;
    /**
     * Null until the first invoke, which is why onDestroy checks it before use.
     */
    private WebSocketManager webSocketManager;

    public WebSocketModule(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @NotNull
    @Override
    public String[] apis() {
        return new String[]{
                "createSocketTask",
                "closeSocket",
                "sendSocketMessage",
        };
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        FinAppTrace.d("WebSocketModule", "invoke event:" + event + ", param:" + param);

        // Lazy creation means even a closeSocket or sendSocketMessage arriving before any
        // createSocketTask reaches a manager.
        if (webSocketManager == null) {
            webSocketManager = new WebSocketManager(activity);
        }

        switch (event) {
            case "createSocketTask":
                createSocketTask(param, callback);
                break;

            case "closeSocket":
                closeSocket(param, callback);
                break;

            case "sendSocketMessage":
                sendSocketMessage(param, callback);
                break;

            default:
        }
    }

    private void createSocketTask(JSONObject param, ICallback callback) {
        DomainChecker domainChecker = AppletRuntime.Companion.getDomainChecker();
        // Without a domain checker no socket is opened, and the caller gets a plain failure.
        if (domainChecker == null) {
            callback.onFail();
            return;
        }
        String urlStr = param.optString("url");
        DomainCheckResult result = domainChecker.checkSocketDomain(urlStr);
        // A rejected URL is reported together with its check result and never reaches the manager.
        if (!result.isLegal()) {
            CallbackHandlerKt.illegalDomain(callback, "createSocketTask", result);
            return;
        }

        String socketId = param.optString("socketId");
        JSONObject header = param.optJSONObject("header");
        List<String> protocols = JsonUtils.toList(param.optJSONArray("protocols"));
        // A missing timeout gives optLong's 0, which is passed to the manager unchanged.
        long timeout = param.optLong("timeout");

        String msg = webSocketManager.createSocketTask(socketId, urlStr, header, protocols,
                timeout);
        // The manager signals success with null; any returned text is forwarded as the failure
        // message.
        if (msg == null) {
            callback.onSuccess(null);
        } else {
            CallbackHandlerKt.fail(callback, msg);
        }
    }

    private void closeSocket(JSONObject param, ICallback callback) {
        String socketId = param.optString("socketId");
        // The close code defaults to 1000, the WebSocket normal-closure code, when the caller
        // gives none.
        int code = param.optInt("code", 1000);
        String reason = param.optString("reason");

        String msg = webSocketManager.closeSocket(socketId, code, reason);
        if (msg == null) {
            callback.onSuccess(null);
        } else {
            CallbackHandlerKt.fail(callback, msg);
        }
    }

    private void sendSocketMessage(JSONObject param, ICallback callback) {
        String socketId = param.optString("socketId");
        String data = param.optString("data");
        String msg;
        // isBase64 defaults to false, so data is sent as text unless the caller sets the flag.
        boolean isBase64 = param.optBoolean("isBase64");
        if (isBase64) {
            // Base64 input is decoded with DEFAULT flags and sent as binary; for example, "AQI="
            // becomes the two bytes 0x01 and 0x02.
            byte[] base64 = Base64.decode(data, Base64.DEFAULT);
            msg = webSocketManager.sendSocketMessage(socketId, ByteString.of(base64, 0, base64.length));
        } else {
            // Plain strings go through the text overload of sendSocketMessage.
            msg = webSocketManager.sendSocketMessage(socketId, data);
        }
        if (msg == null) {
            callback.onSuccess(null);
        } else {
            CallbackHandlerKt.fail(callback, msg);
        }
    }

    @Override
    public void onDestroy() {
        // Skips teardown when no event ever arrived, because the manager is only created in
        // invoke.
        if (webSocketManager != null) {
            webSocketManager.onDestroy();
        }
    }
}
