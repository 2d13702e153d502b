package com.android.thinkive.framework.network.http;

import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * HTTP 请求：表单 POST 与文件上传，应答按 JSON 解析后在后台线程回调
 */
public class HttpService {
    private static final HttpService INSTANCE = new HttpService();
    /**
     * Shared client; per-call timeouts build a derived client from it, which shares its connection
     * pool.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpService getInstance() {
        return INSTANCE;
    }

    public void request(final String url, final Map<String, String> header, final Map<String, String> param,
                        final ResponseListener<JSONObject> listener) {
        request(url, header, param, 0, listener);
    }

    /** timeOut 为整个请求的超时毫秒数，0 为不限 */
    public void request(final String url, final Map<String, String> header, final Map<String, String> param,
                        int timeOut, final ResponseListener<JSONObject> listener) {
        FormBody.Builder form = new FormBody.Builder();
        // Entries with a null key or value are skipped; the same applies to upload params and
        // headers.
        if (param != null) for (Map.Entry<String, String> e : param.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        // callTimeout covers the whole call, from connecting to reading the body. For example,
        // 5000 fails any call still running after 5 seconds.
        OkHttpClient client = timeOut > 0 ? mClient.newBuilder().callTimeout(timeOut, TimeUnit.MILLISECONDS).build() : mClient;
        execute(client, build(url, header, form.build()), listener);
    }

    /** 文件上传（multipart），retry 为失败后重试次数 */
    public void multiPartRequest(String url, Map<String, ? extends ContentBody> files, Map<String, String> params,
                                 int timeOut, final int retry, final ResponseListener<JSONObject> listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) body.addFormDataPart(e.getKey(), e.getValue());
        }
        if (files != null) for (Map.Entry<String, ? extends ContentBody> e : files.entrySet()) {
            ContentBody part = e.getValue();
            MediaType type = MediaType.parse(part.getMimeType());
            if (part instanceof FileBody) {
                // File parts are streamed from disk; all other bodies are copied into memory
                // first.
                body.addFormDataPart(e.getKey(), part.getFilename(), RequestBody.create(type, ((FileBody) part).getFile()));
                continue;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try {
                part.writeTo(data);
            } catch (IOException ex) {
                // A part that cannot be written ends the upload with a single error, sent on the
                // caller's thread, with no request and no retry.
                listener.onErrorResponse(ex);
                return;
            }
            body.addFormDataPart(e.getKey(), part.getFilename(), RequestBody.create(type, data.toByteArray()));
        }
        // A timeOut of 0 means no limit, as in request.
        OkHttpClient client = mClient.newBuilder().callTimeout(timeOut, TimeUnit.MILLISECONDS).build();
        final Request request = build(url, null, body.build());
        // retry 2 means up to three attempts in all.
        executeWithRetry(client, request, retry, listener);
    }

    private void executeWithRetry(final OkHttpClient client, final Request request, final int retry,
                                  final ResponseListener<JSONObject> listener) {
        execute(client, request, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }

            @Override
            public void onErrorResponse(Exception exception) {
                // Each retry is a fresh background task with the same Request; only the last error
                // reaches the listener.
                if (retry > 0) executeWithRetry(client, request, retry - 1, listener);
                else listener.onErrorResponse(exception);
            }
        });
    }

    private static Request build(String url, Map<String, String> header, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (header != null) for (Map.Entry<String, String> e : header.entrySet()) {
            // header() replaces any earlier value with the same name.
            if (e.getKey() != null && e.getValue() != null) builder.header(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    private static void execute(final OkHttpClient client, final Request request, final ResponseListener<JSONObject> listener) {
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Both listener callbacks run on the worker thread, not the main thread.
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx answer goes to onErrorResponse as an IOException carrying the
                    // code, and so does a body that is not a JSON object.
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                    listener.onResponse(new JSONObject(response.body().string()));
                } catch (Exception e) {
                    listener.onErrorResponse(e);
                }
            }
        });
    }
}
