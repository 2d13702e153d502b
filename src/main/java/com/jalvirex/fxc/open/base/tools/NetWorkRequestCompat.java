package com.jalvirex.fxc.open.base.tools;

import android.os.Handler;
import android.os.Looper;

import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.thinkive.framework.message.AppMessage;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The server requests of the account-opening screens: form posts through the framework's
 * NetWorkService, file uploads as multipart posts, both with the request headers that the H5 page
 * gave its last native message (initFromH5Message); answers arrive on the main thread.
 */
public final class NetWorkRequestCompat {

    private static final Map<String, String> H5_HEADERS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private NetWorkRequestCompat() {
    }

    /** Keeps the "requestHeaders" of the page's message for the requests of that flow. */
    public static synchronized void initFromH5Message(AppMessage message) {
        H5_HEADERS.clear();
        JSONObject content = message == null ? null : message.getContent();
        JSONObject headers = content == null ? null : content.optJSONObject("requestHeaders");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                H5_HEADERS.put(key, headers.optString(key));
            }
        }
    }

    private static synchronized HashMap<String, String> headers(Map<String, String> extra) {
        HashMap<String, String> all = new HashMap<>(H5_HEADERS);
        if (extra != null) {
            all.putAll(extra);
        }
        return all;
    }

    public static void request(String url, HashMap<String, String> params, ResponseListener<JSONObject> listener) {
        request(url, params, null, listener);
    }

    public static void request(String url, HashMap<String, String> params, HashMap<String, String> headers,
                               ResponseListener<JSONObject> listener) {
        HttpRequestBean bean = new HttpRequestBean();
        bean.setUrlAddress(url);
        bean.setParam(params == null ? new HashMap<String, String>() : params);
        bean.setHeader(headers(headers));
        NetWorkService.getInstance().request(bean, new MainThreadResponseListener<>(listener));
    }

    /** Posts the files and fields as multipart/form-data; the answer must be JSON. */
    public static void multiPartRequest(String url, Map<String, FileBody> files, Map<String, String> params,
                                        ResponseListener<JSONObject> listener) {
        final ResponseListener<JSONObject> target = new MainThreadResponseListener<>(listener);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.addFormDataPart(e.getKey(), e.getValue());
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, FileBody> e : files.entrySet()) {
                FileBody file = e.getValue();
                body.addFormDataPart(e.getKey(), file.getFilename(),
                        RequestBody.create(MediaType.parse(file.getMimeType()), file.getFile()));
            }
        }
        Request.Builder request;
        try {
            request = new Request.Builder().url(url).post(body.build());
        } catch (IllegalArgumentException | NullPointerException e) {
            target.onErrorResponse(e instanceof IllegalArgumentException ? e : new IllegalArgumentException("no url"));
            return;
        }
        for (Map.Entry<String, String> h : headers(null).entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        http().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                target.onErrorResponse(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    target.onResponse(new JSONObject(response.body().string()));
                } catch (JSONException | IOException e) {
                    target.onErrorResponse(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static synchronized OkHttpClient http() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Hands the answers of a request to the listener on the main thread. */
    public static class MainThreadResponseListener<T> implements ResponseListener<T> {

        private final ResponseListener<T> listener;

        public MainThreadResponseListener(ResponseListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(final T response) {
            if (listener == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(response);
                }
            });
        }

        @Override
        public void onErrorResponse(final Exception exception) {
            if (listener == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorResponse(exception);
                }
            });
        }
    }
}
