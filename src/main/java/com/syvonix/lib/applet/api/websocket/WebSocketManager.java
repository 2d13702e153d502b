/*
 * Keeps the WebSocketClient instances of one FinAppHomeActivity in a lazily created list. It
 * routes create, send and close requests to them by socket id, returning null on success or an
 * error message otherwise. As the clients' Callback, it rebuilds each event as JSON on the
 * activity's UI thread and passes it to notifyServiceSubscribeHandler under the event's name.
 * Lookups scan the list and stop at the first matching id. onDestroy closes every client and
 * empties the list.
 */
package com.syvonix.lib.applet.api.websocket;

import okio.ByteString;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public final class WebSocketManager implements WebSocketClient.Callback {
   /**
    * Created on first access through SocketListFactory. It holds at most one client per id,
    * because createSocketTask removes a matching client before adding one.
    */
   private final Lazy<List<WebSocketClient>> webSocketClientsDelegate;
   private final FinAppHomeActivity activity;

   public WebSocketManager(@NotNull FinAppHomeActivity activity) {
      this.activity = activity;
      this.webSocketClientsDelegate = LazyKt.lazy(SocketListFactory.INSTANCE);
   }

   @Nullable
   public final String closeSocket(@NotNull final String socketId, int code, @Nullable String reason) {
      // Linear search that stops at the first client whose id equals socketId; client stays null
      // when none matches.
      Iterator<WebSocketClient> iterator = this.getWebSocketClients().iterator();

      WebSocketClient client;
      while(true) {
         if (!iterator.hasNext()) {
            client = null;
            break;
         }

         client = iterator.next();
         if (client.getSocketId().equals(socketId)) {
            break;
         }
      }

      String result;
      if (client != null) {
         // Removed before closing, so the client is forgotten even when close returns false.
         this.getWebSocketClients().remove(client);
         if (!client.close(code, reason)) {
            result = "failed to close";
         } else {
            result = null;
         }
      } else {
         // Example: an unknown id "s1" gives "WebSocket with socketId s1 does not exist".
         StringBuilder message = new StringBuilder();
         message.append("WebSocket with socketId ");
         message.append(socketId);
         message.append(" does not exist");
         result = message.toString();
      }

      return result;
   }

   @Nullable
   public final String sendSocketMessage(@NotNull final String socketId, @NotNull final String data) {
      // Same lookup as in closeSocket; the client stays in the list whatever the send result.
      Iterator<WebSocketClient> iterator = this.getWebSocketClients().iterator();

      WebSocketClient client;
      while(true) {
         if (!iterator.hasNext()) {
            client = null;
            break;
         }

         client = iterator.next();
         if (client.getSocketId().equals(socketId)) {
            break;
         }
      }

      String result;
      if (client != null) {
         // "failed to send" covers a client with no socket yet and a socket that refuses the text
         // after a close has begun.
         if (!client.sendMessage(data)) {
            result = "failed to send";
         } else {
            result = null;
         }
      } else {
         StringBuilder message = new StringBuilder();
         message.append("WebSocket with socketId ");
         message.append(socketId);
         message.append(" does not exist");
         result = message.toString();
      }

      return result;
   }

   @Nullable
   public final String createSocketTask(@NotNull String socketId, @NotNull String url, @Nullable JSONObject header, @Nullable List<String> protocols, @Nullable Long timeout) {
      Iterator<WebSocketClient> iterator = this.getWebSocketClients().iterator();

      WebSocketClient existingClient;
      while(true) {
         if (!iterator.hasNext()) {
            existingClient = null;
            break;
         }

         existingClient = iterator.next();
         if (existingClient.getSocketId().equals(socketId)) {
            break;
         }
      }

      // An existing client with the same id is closed and then reused for the new connection
      WebSocketClient client = existingClient;
      if (existingClient == null) {
         client = new WebSocketClient(socketId, this);
      } else {
         this.getWebSocketClients().remove(existingClient);
         // 1000 is the normal-closure code; the old socket's close events still come back to this
         // manager under the same socket id.
         client.close(1000, "close last webSocket(socketId=" + socketId + ") when createSocketTask");
      }

      // newWebSocket returns null, so this path adds the client; a non-null error string would
      // leave it out of the list.
      String error = client.newWebSocket(url, header, protocols, timeout);
      String result = null;
      if (error == null) {
         this.getWebSocketClients().add(client);
      } else {
         result = error;
      }

      return result;
   }

   @Nullable
   public final String sendSocketMessage(@NotNull final String socketId, @NotNull final ByteString data) {
      // Binary counterpart of the text sendSocketMessage, with the same lookup and error strings.
      Iterator<WebSocketClient> iterator = this.getWebSocketClients().iterator();

      WebSocketClient client;
      while(true) {
         if (!iterator.hasNext()) {
            client = null;
            break;
         }

         client = iterator.next();
         if (client.getSocketId().equals(socketId)) {
            break;
         }
      }

      String result;
      if (client != null) {
         if (!client.sendMessage(data)) {
            result = "failed to send";
         } else {
            result = null;
         }
      } else {
         StringBuilder message = new StringBuilder();
         message.append("WebSocket with socketId ");
         message.append(socketId);
         message.append(" does not exist");
         result = message.toString();
      }

      return result;
   }

   @Override
   public void onSocketClose(@NotNull final String socketId, final int code, @Nullable final String reason) {
      // Listener events arrive on OkHttp's threads, so each event is posted to the activity's UI
      // thread before it is forwarded.
      this.activity.runOnUiThread(new Runnable() {
         @SneakyThrows
         @Override
         public final void run() {
            JSONObject params = new JSONObject();
            params.put("socketId", socketId);
            // A code of -1 here means the close came from onFailure rather than from a close
            // frame.
            params.put("code", code);
            params.put("reason", reason);
            activity.notifyServiceSubscribeHandler("onSocketClose", params.toString(), 0);
         }
      });
   }

   @Override
   public void onSocketError(@NotNull final String socketId, @NotNull final String errMsg) {
      this.activity.runOnUiThread(new Runnable() {
         @SneakyThrows
         @Override
         public final void run() {
            // Only errMsg is put in this payload; the socket id is not included.
            JSONObject params = (new JSONObject()).put("errMsg", errMsg);
            activity.notifyServiceSubscribeHandler("onSocketError", params.toString(), 0);
         }
      });
   }

   @Override
   public void onSocketMessage(@NotNull final String socketId, @NotNull final ByteString data) {
      this.activity.runOnUiThread(new Runnable() {
         @SneakyThrows
         @Override
         public final void run() {
            JSONObject params = new JSONObject();
            params.put("socketId", socketId);
            // Binary frames travel as Base64 text with isBase64 true; for example, bytes 0x01 0x02
            // become "AQI=".
            params.put("data", data.base64());
            params.put("isBase64", true);
            activity.notifyServiceSubscribeHandler("onSocketMessage", params.toString(), 0);
         }
      });
   }

   @Override
   public void onSocketMessage(@NotNull final String socketId, @NotNull final String data) {
      this.activity.runOnUiThread(new Runnable() {
         @SneakyThrows
         @Override
         public final void run() {
            JSONObject params = new JSONObject();
            params.put("socketId", socketId);
            // Text frames are sent as they are, with no isBase64 key.
            params.put("data", data);
            activity.notifyServiceSubscribeHandler("onSocketMessage", params.toString(), 0);
         }
      });
   }

   @Override
   public void onSocketOpen(@NotNull final String socketId, @NotNull final JSONObject header) {
      this.activity.runOnUiThread(new Runnable() {
         @SneakyThrows
         @Override
         public final void run() {
            JSONObject params = new JSONObject();
            params.put("socketId", socketId);
            // The response headers are nested as a JSON object, not turned into a string.
            params.put("header", header);
            activity.notifyServiceSubscribeHandler("onSocketOpen", params.toString(), 0);
         }
      });
   }

   /**
    * Each client is closed with code 1000, and the list is then cleared, so later lookups for
    * these ids report that they do not exist.
    */
   public final void onDestroy() {
      Iterator<WebSocketClient> iterator = this.getWebSocketClients().iterator();

      while(iterator.hasNext()) {
         iterator.next().close(1000, "applet destroy");
      }

      this.getWebSocketClients().clear();
   }

   /**
    * Every public method goes through this getter, so the list is created the first time a socket
    * is created or looked up.
    */
   private final List<WebSocketClient> getWebSocketClients() {
      return this.webSocketClientsDelegate.getValue();
   }
}
