/*
 * Opens one OkHttp WebSocket connection, tagged with a socket id, and forwards its events to a
 * Callback. All instances share one OkHttpClient, built by OkHttpClientFactory the first time
 * Companion.getOkHttpClient runs. A positive timeout makes newWebSocket derive a separate client
 * from that shared client with only the connect timeout changed. close and sendMessage return
 * false until newWebSocket has stored a socket. Listener events are passed on unchanged, except
 * that response headers are flattened into JSON and failures are turned into error text.
 */
package com.syvonix.lib.applet.api.websocket;

import com.syvonix.lib.applet.client.FinAppTrace;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import com.syvonix.lib.applet.network.OkHttpClientWrapper;
import com.syvonix.lib.applet.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONObject;

public final class WebSocketClient {
   /**
    * Lazy, so the shared client is built when the first socket opens, not when the class loads.
    */
   private static final Lazy<OkHttpClient> okHttpClientDelegate = LazyKt.lazy(OkHttpClientFactory.INSTANCE);
   public static final WebSocketClient.Companion Companion = new WebSocketClient.Companion();
   @NotNull
   private final String socketId;
   /**
    * Null until newWebSocket runs and replaced by each later call, so close and send act only on
    * the latest connection.
    */
   private WebSocket webSocket;
   private final WebSocketClient.Callback callback;

   public WebSocketClient(@NotNull String socketId, @NotNull WebSocketClient.Callback callback) {
      this.socketId = socketId;
      this.callback = callback;
   }

   @NotNull
   public final String getSocketId() {
      return this.socketId;
   }

   @Nullable
   public final String newWebSocket(@NotNull String url, @Nullable JSONObject header, @Nullable List<String> protocols, @Nullable Long timeout) {
      // A positive timeout gets its own client derived from the shared one
      OkHttpClient.Builder builder;
      if (timeout != null && timeout > 0L) {
         builder = Companion.getOkHttpClient().newBuilder();
         // The value is read as milliseconds, so 5000 gives a 5-second connect limit; the read,
         // write and call timeouts stay as the shared client has them.
         builder.connectTimeout(timeout.longValue(), TimeUnit.MILLISECONDS);
      } else {
         builder = null;
      }

      OkHttpClient okHttpClient;
      if (builder != null) {
         okHttpClient = builder.build();
      } else {
         okHttpClient = Companion.getOkHttpClient();
      }

      Request.Builder requestBuilder = (new Request.Builder()).url(url);
      if (header != null) {
         // The JSON header object is turned by HttpUtils.convertHeaders into the Headers sent with
         // the handshake request.
         requestBuilder.headers(Headers.of(HttpUtils.convertHeaders(header)));
      }

      if (protocols != null) {
         Collection<String> validProtocols = new ArrayList<>();

         // Blank entries are dropped; for example ["chat", " ", "v2"] becomes the single header
         // value "chat, v2", and if nothing is left no Sec-WebSocket-Protocol header is added.
         for (String protocol : protocols) {
            if (StringsKt.isBlank(protocol)) {
               protocol = null;
            }

            if (protocol != null) {
               validProtocols.add(protocol);
            }
         }

         if (!validProtocols.isEmpty()) {
            // A limit of -1 joins every entry, so the "..." truncation marker is never used.
            requestBuilder.addHeader("Sec-WebSocket-Protocol", CollectionsKt.joinToString(validProtocols, ", ", "", "", -1, "...", null));
         }
      }

      Request request = requestBuilder.build();
      // The WebSocket returned here is the one that close and both sendMessage methods act on.
      OkHttpClientWrapper clientWrapper = new OkHttpClientWrapper(okHttpClient);
      this.webSocket = clientWrapper.newWebSocket(request, new WebSocketListener() {
         // SneakyThrows lets the checked JSONException from JSONObject.put escape without a throws
         // clause.
         @SneakyThrows
         @Override
         public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
            FinAppTrace.d("WebSocketClient", "onOpen response=" + response);
            Headers headers = response.headers();
            JSONObject headerObject = new JSONObject();
            // Each header becomes one JSON key; a repeated header name keeps only its last value,
            // because put overwrites.
            int size = headers.size();

            for (int index = 0; index < size; ++index) {
               headerObject.put(headers.name(index), headers.value(index));
            }

            callback.onSocketOpen(WebSocketClient.this.getSocketId(), headerObject);
         }

         @Override
         public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
            FinAppTrace.d("WebSocketClient", "onMessage text=" + text);
            callback.onSocketMessage(WebSocketClient.this.getSocketId(), text);
         }

         @Override
         public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
            FinAppTrace.d("WebSocketClient", "onMessage bytes=" + bytes);
            callback.onSocketMessage(WebSocketClient.this.getSocketId(), bytes);
         }

         // Only logged; the callback hears of the close once onClosed runs.
         @Override
         public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            FinAppTrace.d("WebSocketClient", "onClosing code=" + code + ", reason=" + reason);
         }

         @Override
         public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            FinAppTrace.d("WebSocketClient", "onClosed code=" + code + ", reason=" + reason);
            callback.onSocketClose(WebSocketClient.this.getSocketId(), code, reason);
         }

         @Override
         public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
            StringBuilder message = new StringBuilder();
            message.append("onFailure error=");
            message.append(t);
            message.append(", response=");
            String responseText;
            if (response != null) {
               responseText = response.toString();
            } else {
               responseText = null;
            }

            message.append(responseText);
            FinAppTrace.d("WebSocketClient", message.toString());
            String error = t.toString();
            // A failure is reported first as a close with code -1 and then as an error, both
            // carrying the throwable's toString, so a failed socket still produces a close event.
            callback.onSocketClose(WebSocketClient.this.getSocketId(), -1, error);
            callback.onSocketError(WebSocketClient.this.getSocketId(), error);
         }
      });
      // Returns null, so any connection failure reaches the caller only later, through onFailure.
      return null;
   }

   /**
    * Returns false before newWebSocket has run; otherwise it returns WebSocket.close's result,
    * which is false if a close has already begun.
    */
   public final boolean close(int code, @Nullable String reason) {
      WebSocket socket = this.webSocket;
      boolean closed;
      if (socket != null) {
         closed = socket.close(code, reason);
      } else {
         closed = false;
      }

      return closed;
   }

   /**
    * Returns false before newWebSocket has run; otherwise it returns WebSocket.send's result,
    * which says whether the text was queued, not whether it was delivered.
    */
   public final boolean sendMessage(@NotNull String data) {
      WebSocket socket = this.webSocket;
      boolean sent;
      if (socket != null) {
         sent = socket.send(data);
      } else {
         sent = false;
      }

      return sent;
   }

   public final boolean sendMessage(@NotNull ByteString data) {
      WebSocket socket = this.webSocket;
      boolean sent;
      if (socket != null) {
         sent = socket.send(data);
      } else {
         sent = false;
      }

      return sent;
   }

   /**
    * Receives every event of a client together with its socket id; WebSocketManager implements it.
    */
   public interface Callback {
      void onSocketClose(@NotNull String socketId, int code, @Nullable String reason);

      void onSocketError(@NotNull String socketId, @NotNull String errMsg);

      void onSocketMessage(@NotNull String socketId, @NotNull ByteString data);

      void onSocketMessage(@NotNull String socketId, @NotNull String data);

      void onSocketOpen(@NotNull String socketId, @NotNull JSONObject header);
   }

   /**
    * Holds the access path to the shared lazy client; the private getter is still reachable from
    * WebSocketClient because nested classes share private access.
    */
   public static final class Companion {
      private Companion() {
      }

      @NotNull
      private OkHttpClient getOkHttpClient() {
         return okHttpClientDelegate.getValue();
      }
   }
}
