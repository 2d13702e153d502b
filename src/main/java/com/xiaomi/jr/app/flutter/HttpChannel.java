/*
 * Lets Dart send HTTP requests through the app's shared Retrofit client. The http_request handler
 * reads the url, method, params and cache flag, starts an asynchronous call and returns
 * NOT_HANDLED. Meanwhile it parks the ChannelResult in a SparseArray keyed by the Retrofit
 * callback's hash code. When the call ends, the callback replies through its own entry and then
 * removes it. The reply is either a map of status code, JSON body and error body, or an error.
 */
package com.xiaomi.jr.app.flutter;

import android.util.SparseArray;

import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpChannel {
    private static HttpApi httpApi;
    private static final String HTTP_REQUEST_METHOD = "http_request";

    /**
     * Two days in seconds: 60 * 60 * 24 * 2 = 172800, sent as max-stale on cached GETs.
     */
    private static final int MAX_CACHE_AGE = 60 * 60 * 24 * 2;
    /**
     * Under HTTP caching rules, only-if-cached forbids a network fetch and accepts a stored
     * response up to two days stale. max-age=0 asks for a fresh response.
     */
    private static final String CACHE_CONTROL_CACHED = "public, only-if-cached, max-stale=" + MAX_CACHE_AGE;
    private static final String CACHE_CONTROL_NO_CACHE = "public, max-age=0";

    public static void registerHttpChannel() {
        httpApi = ClientHolder.getClient().create(HttpApi.class);
        ChannelManager.registerHandler(HTTP_REQUEST_METHOD, new ChannelManager.ChannelHandler() {
            private SparseArray<ChannelManager.ChannelResult> pendingResults = new SparseArray<ChannelManager.ChannelResult>();

            @Override
            public void dispose() {
                // Drops the replies still waiting. Their callbacks then find no entry and answer
                // nobody.
                pendingResults.clear();
            }

            @Override
            public Object handle(Object o, ChannelManager.ChannelResult channelResult) {
                final ArrayList args = (ArrayList) o;
                // A list of fewer than four elements gets error -1 at once. Element 3, the cache
                // flag, is read only for GET.
                if (args == null || args.size() < 4) {
                    return new ChannelManager.ErrorResult("-1", "Won't reach here: illegal argument size");
                }
                final String url = (String) args.get(0);
                final String method = (String) args.get(1);
                final Map params = (Map) args.get(2);
                Call<ApiResponse<Object>> call = null;
                if ("GET".equals(method)) {
                    boolean isCached = (boolean) args.get(3);
                    String cacheControl = isCached ? CACHE_CONTROL_CACHED : CACHE_CONTROL_NO_CACHE;
                    call = httpApi.getWithCache(cacheControl, url, params);
                } else if ("POST".equals(method)) {
                    call = httpApi.postRequest(url, params);
                }
                // Any method other than exactly "GET" or "POST" (case-sensitive) leaves call null
                // and gets error -2.
                if (call == null) {
                    return new ChannelManager.ErrorResult("-2", "not support method");
                } else {
                    final Callback<ApiResponse<Object>> callback = new Callback<ApiResponse<Object>>() {
                        @Override
                        public void onFailure(Call<ApiResponse<Object>> call, final Throwable t) {
                            // Network and conversion failures reply with error -3 carrying the
                            // throwable's message.
                            dispatchResult(pendingResult -> pendingResult.error("-3", "request failure: " + t.getMessage(), null));
                        }

                        @Override
                        public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                            final Map resultMap;
                            String errBody = null;
                            // Non-2xx responses still go back as a success. Only their error body
                            // text is added, and a failure while reading it leaves error null.
                            if (!response.isSuccessful()) {
                                try {
                                    errBody = response.errorBody() != null ? response.errorBody().string() : null;
                                } catch (IOException ignore) {
                                }
                            }
                            // The body's getValue() result is turned into a JSON string with a new
                            // Gson. Body and error may each be null; code is an int and is always
                            // present.
                            resultMap = buildResultMap(
                                    response.code(),
                                    response.body() != null ? new com.google.gson.Gson().toJson(response.body().getValue()) : null,
                                    errBody
                            );
                            dispatchResult(pendingResult -> pendingResult.success(resultMap));
                        }

                        private Map<String, Object> buildResultMap(int code, String body, String error) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("code", code);
                            resultMap.put("body", body);
                            resultMap.put("error", error);
                            return resultMap;
                        }

                        // pending results are keyed by this callback's hash code
                        private void dispatchResult(ResultCallback<ChannelManager.ChannelResult> callback) {
                            // Inside the anonymous Callback, hashCode() is the callback's own,
                            // matching the key stored before enqueue. Removing the entry after
                            // replying makes a second dispatch a no-op.
                            int key = hashCode();
                            ChannelManager.ChannelResult pendingResult = pendingResults.get(key);
                            if (pendingResult != null) {
                                callback.onResult(pendingResult);
                                pendingResults.remove(key);
                            }
                        }
                    };
                    // Stored before enqueue, so even a very fast response finds its entry.
                    pendingResults.put(callback.hashCode(), channelResult);
                    call.enqueue(callback);
                    return NOT_HANDLED;
                }
            }
        });
    }
}
