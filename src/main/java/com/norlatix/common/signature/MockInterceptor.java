/*
 * When a mock resolver has been set, answers requests with a locally built 200 JSON response
 * instead of going to the network. The resolver is kept in a static field, so setting it affects
 * every client that uses this interceptor. If the resolver returns nothing, the request goes to
 * the next interceptor as usual. The same happens if the text is not a JSON object with a readable
 * errcode and errDesc.
 */
package com.norlatix.common.signature;

import android.text.TextUtils;

import com.norlatix.common.http.UrlResolver;
import com.norlatix.common.util.WalletLogger;

import java.io.IOException;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mock调试功能
 */
public final class MockInterceptor implements Interceptor {
    private static final String LOG_TAG = "conn_MockInterceptor";

    /**
     * Null disables mocking; it is set only through setMockServer.
     */
    private static UrlResolver mockServer;

    public static void setMockServer(UrlResolver server) {
        mockServer = server;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (isMockEnabled()) {
            WalletLogger.debug(LOG_TAG, "has mock server");
            String response = getMockResponseBody(chain.request().url().url());
            return buildMockResponse(chain, response);
        }
        return chain.proceed(chain.request());
    }

    public static boolean isMockEnabled() {
        return mockServer != null;
    }

    /**
     * Public so other code can ask the resolver directly; returns null when no resolver is set.
     */
    public static String getMockResponseBody(URL url) {
        if (isMockEnabled()) {
            return mockServer.resolve(url);
        }
        return null;
    }

    private Response buildMockResponse(Chain chain, String responseContent) throws IOException {
        if (TextUtils.isEmpty(responseContent)) {
            return chain.proceed(chain.request());
        }
        try {
            JSONObject json = new JSONObject(responseContent);
            // These lookups only validate. getInt and getString throw JSONException when a key is
            // missing or cannot be read as that type, which sends the request on to the real
            // chain.
            json.getInt("errcode");
            json.getString("errDesc");
            Response.Builder builder = new Response.Builder();
            // The body is the resolver text unchanged, with status 200 whatever errcode says.
            builder.code(200)
                    .message("mock success")
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .addHeader("content-type", "application/json")
                    .body(ResponseBody.create(MediaType.parse("application/json"), responseContent));
            return builder.build();
        } catch (JSONException e) {
            WalletLogger.debug(LOG_TAG, "build mock response failed, content: " + responseContent, e);
            return chain.proceed(chain.request());
        }
    }
}
