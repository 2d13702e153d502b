package com.syvonix.lib.applet.api.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.HttpUtils;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfoModule extends BaseApi {
    /**
     * Absolute cache directory path, used both as the download target and as the only place a raw
     * local path may point to.
     */
    private final String cacheDir;
    private final ApiListener apiManager;

    public ImageInfoModule(Context context, @NonNull ApiListener apiManager) {
        super(context);
        cacheDir = AppletStoreUtils.getCacheDir(context).getAbsolutePath();
        this.apiManager = apiManager;
    }

    @Override
    public String[] apis() {
        return new String[]{"getImageInfo"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // optString yields an empty string when "src" is missing, so a missing key and an empty
        // value fail alike; the event name itself is never checked.
        String src = param.optString("src");

        if (TextUtils.isEmpty(src)) {
            callback.onFail();
            return;
        }

        if (URLUtil.isNetworkUrl(src)) {
            // Http(s)
            downloadImage(src, callback);
        } else if (src.startsWith("finfile://")) {
            // FinFile
            String path;
            if (src.startsWith("finfile://usr/")) {
                path = apiManager.getAppConfig().getUserDataFileAbsolutePath(
                        getContext(),
                        src
                );
            } else {
                path = apiManager.getAppConfig().getFinFileAbsolutePath(
                        getContext(),
                        src
                );
            }

            // A path that resolves to null and a path with no file behind it report the same
            // errMsg.
            if (path == null) {
                try {
                    callback.onFail(new JSONObject().put("errMsg", "getImageInfo:fail file not found"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            File file = new File(path);
            if (!file.exists()) {
                try {
                    callback.onFail(new JSONObject().put("errMsg", "getImageInfo:fail file not found"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth, outHeight and
            // outMimeType and allocates no pixels; if the file cannot be decoded, width comes back
            // as -1 and type as "".
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            try {
                JSONObject result = new JSONObject();
                result.put("width", options.outWidth);
                result.put("height", options.outHeight);
                // Echoes the caller's src, not the resolved absolute path, unlike the download
                // branch, which reports the cached file.
                result.put("path", src);
                result.put("orientation", getExifOrientation(path));
                result.put("type", getMimeSubtype(options.outMimeType));
                callback.onSuccess(result);
            } catch (JSONException e) {
                FinAppTrace.e("ImageInfoModule", "getImageInfo assemble result exception!");
                callback.onFail();
            }
        } else {
            // The pending source file is preferred; the raw src is used only when that file is
            // absent and src lies in the cache directory, otherwise the missing pending file fails
            // the check below.
            File file = apiManager.getAppConfig().getMiniAppSourcePendingFile(getContext(), src);
            if (!file.exists()) {
                File localFile = new File(src);
                if (isInsideCacheDir(localFile)) {
                    file = localFile;
                }
            }

            if (!file.exists()) {
                try {
                    callback.onFail(new JSONObject().put("errMsg", "getImageInfo:fail file not found"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            try {
                JSONObject result = new JSONObject();
                result.put("width", options.outWidth);
                result.put("height", options.outHeight);
                result.put("path", src);
                result.put("orientation", getExifOrientation(file.getAbsolutePath()));
                result.put("type", getMimeSubtype(options.outMimeType));
                callback.onSuccess(result);
            } catch (JSONException e) {
                FinAppTrace.e("ImageInfoModule", "getImageInfo assemble result exception!");
                callback.onFail();
            }
        }
    }

    private boolean isInsideCacheDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a path such as cacheDir/../x is
            // compared by where it really lands.
            String base = new File(cacheDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as "/cache2" from passing as inside
            // "/cache"; an IOException counts as outside.
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the part after the first slash, e.g. "image/jpeg" gives "jpeg"; null, empty or
     * slash-less input gives "".
     */
    private String getMimeSubtype(String mimeType) {
        String subType = "";
        if (mimeType != null && !mimeType.isEmpty()) {
            int posOfSep = mimeType.indexOf("/");
            if (posOfSep != -1) {
                subType = mimeType.substring(posOfSep + 1);
            }
        }

        return subType;
    }

    private void downloadImage(String src, ICallback callback) {
        String url = src;
        Request request = new Request.Builder()
                .url(url)
                .build();

        HttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                String path = null;
                try {
                    // The downloaded copy is named after the current time in milliseconds inside
                    // the cache directory.
                    File file = new File(cacheDir, String.valueOf(System.currentTimeMillis()));
                    String absolutePath = file.getAbsolutePath();

                    // A non-success status is closed and turned into an IOException, so it takes
                    // the same path as a network error: path stays null and failure is reported.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(absolutePath);
                    byte[] buf = new byte[4096];
                    int ch = -1;
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    while ((ch = inputStream.read(buf)) >= 0) {
                        outputStream.write(buf, 0, ch);
                    }

                    outputStream.flush();
                    path = absolutePath;
                } catch (IOException e) {
                    // do nothing
                } finally {
                    // Both streams are closed whether the copy finished or threw.
                    StreamUtils.closeQuietly(inputStream, outputStream);
                }

                // Copied into a final local so the posted Runnable can capture it.
                final String path1 = path;
                // Result handling is posted to HANDLER rather than run on the OkHttp callback
                // thread.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(path1)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path1, options);

                            JSONObject result = new JSONObject();
                            try {
                                result.put("width", options.outWidth);
                                result.put("height", options.outHeight);
                                // Reports the cached file's absolute path, not the original URL.
                                result.put("path", path1);
                                result.put("orientation", getExifOrientation(path1));
                                result.put("type", getMimeSubtype(options.outMimeType));
                                callback.onSuccess(result);
                                // Returning here skips the onFail below, which is reached only for
                                // an empty path or a JSON error.
                                return;
                            } catch (JSONException e) {
                                FinAppTrace.e("ImageInfoModule", "getImageInfo assemble result exception!");
                            }
                        }
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * Holds the EXIF orientation code, not degrees; a read error leaves it 0, which falls to the
     * default and yields "up".
     */
    private String getExifOrientation(String path) {
        int degree = 0;
        try {
            final ExifInterface exif = new ExifInterface(path);
            degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Maps each EXIF code to a direction name, e.g. ORIENTATION_ROTATE_90 becomes "right" and
        // ORIENTATION_TRANSPOSE becomes "left-mirrored".
        switch (degree) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return "right";
            case ExifInterface.ORIENTATION_ROTATE_180:
                return "down";
            case ExifInterface.ORIENTATION_ROTATE_270:
                return "left";
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return "up-mirrored";
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return "down-mirrored";
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return "left-mirrored";
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return "right-mirrored";
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return "up";
        }
    }
}
