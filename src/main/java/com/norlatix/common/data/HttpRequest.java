package com.norlatix.common.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norlatix.common.error.HttpException;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.error.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request to the payment server: its params go as a form (POST) or as the query (GET) to a path
 * of the API host or to a full URL, and the answer is read as JSON.
 */
public class HttpRequest implements DataRequest {
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final boolean get;
    private final Params params = new Params();
    private JSONObject response;
    private int responseCode;

    public HttpRequest(Context context, String url) {
        this(context, url, false);
    }

    /**
     * @param url a full URL, or a path of the API host
     * @param get whether the params go in the query of a GET rather than the form of a POST
     */
    public HttpRequest(Context context, String url, boolean get) {
        this.url = url != null && url.startsWith("http") ? url : HostManager.buildApiUrl(url);
        this.get = get;
    }

    @Override
    public void setFromCache(boolean fromcache) {
    }

    @Override
    public String getCache() {
        return null;
    }

    @Override
    public void setSaveToCache(boolean saveToCache) {
    }

    @Override
    public Params getParams() {
        return params;
    }

    @Override
    public JSONObject getResponse() {
        return response;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public URL getUrl() {
        try {
            return new URL(get ? withQuery(url) : url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private String encodedParams() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, Object> entry : params.getMap().entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    private String withQuery(String base) {
        String query = encodedParams();
        if (TextUtils.isEmpty(query)) {
            return base;
        }
        return base + (base.contains("?") ? "&" : "?") + query;
    }

    @Override
    public JSONObject requestJSON() throws PaymentException {
        URL target = getUrl();
        if (target == null) {
            throw new ServerException("bad url: " + url);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (!get) {
                byte[] body = encodedParams().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpException(responseCode, target);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                response = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                return response;
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutException(target, e);
        } catch (IOException e) {
            throw new NetworkException(target, e);
        } catch (JSONException e) {
            throw new ServerException("response is not json", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public String loadCache() throws PaymentException {
        return null;
    }

    /**
     * The account part of a session request: who asks, with which session token, from which
     * device.
     */
    public static class SessionParams {
        private final String userId;
        private final String sessionToken;
        private final String deviceId;

        SessionParams(String userId, String sessionToken, String deviceId) {
            this.userId = userId;
            this.sessionToken = sessionToken;
            this.deviceId = deviceId;
        }

        public static SessionParams of(Session session) {
            return new SessionParams(session.getUserId(), session.getSessionToken(),
                    DeviceManager.getSessionDeviceId(session));
        }

        public static SessionParams fromSession(Session session) {
            return of(session);
        }

        public String getUserId() {
            return userId;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
