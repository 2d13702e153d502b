package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a photo or video file of the account-opening screens to the page's upload address, as a
 * multipart form with the page's cookies.
 *
 * <p>The parameter map carries the request: fileUploadUrl (address), fileUploadKey (form name of
 * the file part), filePath (the file) and fileName; every other entry is sent as a form field.
 */
public class FileUploadHelper {
    private static final String KEY_URL = "fileUploadUrl";
    private static final String KEY_FILE_KEY = "fileUploadKey";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_FILE_NAME = "fileName";

    private static FileUploadHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String cookie;

    private FileUploadHelper(Context context) {
        // The application context is kept so the process-wide instance holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; the contexts of later calls are ignored.
     */
    public static synchronized FileUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FileUploadHelper(context);
        }
        return instance;
    }

    /** The cookie header sent with later uploads (the web view's cookies for url). */
    public void syncCookies(String cookie, String url) {
        // Replaces the stored cookie for every later upload. A null or empty value sends no Cookie
        // header.
        this.cookie = cookie;
    }

    public void doFileUploadWithOkHttp(HashMap<String, String> parameter, final StringCallback callback) {
        String url = parameter.get(KEY_URL);
        String filePath = parameter.get(KEY_FILE_PATH);
        String fileKey = parameter.get(KEY_FILE_KEY);
        String fileName = parameter.get(KEY_FILE_NAME);
        // A missing or empty fileUploadKey makes the file part's form name "file".
        if (TextUtils.isEmpty(fileKey)) {
            fileKey = "file";
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The four request keys and null values never become form fields. Field order follows the
        // HashMap, so it is unspecified.
        for (Map.Entry<String, String> entry : parameter.entrySet()) {
            String key = entry.getKey();
            if (KEY_URL.equals(key) || KEY_FILE_KEY.equals(key) || KEY_FILE_PATH.equals(key)
                    || KEY_FILE_NAME.equals(key) || entry.getValue() == null) {
                continue;
            }
            body.addFormDataPart(key, entry.getValue());
        }
        File file = filePath == null ? null : new File(filePath);
        // A relative path is read from the app's external files folder. For example, "img/a.jpg"
        // becomes that folder plus /img/a.jpg.
        if (file != null && !file.isAbsolute()) {
            file = new File(context.getExternalFilesDir(null), filePath);
        }
        if (file != null && file.exists()) {
            // The part's file name is fileName when given, otherwise the file's own name.
            body.addFormDataPart(fileKey, TextUtils.isEmpty(fileName) ? file.getName() : fileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        } else {
            // a multipart body needs one part; an absent file goes as an empty field
            body.addFormDataPart(fileKey, "");
        }
        Request.Builder builder = new Request.Builder();
        final Request request;
        // A null url or one that is not http/https makes url() throw. The error then reaches the
        // callback at once on the calling thread, with a null call and no onBefore.
        try {
            builder.url(url).post(body.build());
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            callback.onError(null, e, 0);
            return;
        }
        // onBefore runs on the calling thread before the call is queued.
        callback.onBefore(request, 0);
        // OkHttp answers on its own thread, so every outcome is posted to the main thread. The id
        // is always 0.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 200–299 becomes an IOException such as "HTTP 404", and
                        // the body is left unread.
                        final IOException e = new IOException("HTTP " + response.code());
                        mainHandler.post(() -> callback.onError(call, e, 0));
                        return;
                    }
                    // The body is read here on the worker thread because it cannot be read after
                    // the close below.
                    final String text = response.body() == null ? "" : response.body().string();
                    mainHandler.post(() -> callback.onResponse(text, 0));
                } catch (final IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                } finally {
                    // Closing in finally releases the connection on every path.
                    response.close();
                }
            }
        });
    }
}
