package com.syvonix.lib.applet.utils;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * URL helpers of the media APIs: applet file urls, encoding, and a plain download to a file.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static boolean isFinFileUrl(String url) {
        return com.syvonix.lib.applet.display.UrlUtils.isFinFileUrl(url);
    }

    /** Encodes what a url may not hold as is (spaces, non-ASCII), keeping its separators. */
    public static String encodeUrl(String url) {
        // "%" is kept so escapes already in the url aren't encoded twice: "a b%20c" gives
        // "a%20b%20c". Characters outside the list are percent-encoded, non-ASCII ones as UTF-8
        // bytes.
        return Uri.encode(url, ":/?&=#%@+,;~!*'()[]$");
    }

    /** Downloads url to destPath on the calling thread; null when it fails. */
    public static File downloadFile(String url, String destPath) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = OkHttpUtil.client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            InputStream in = response.body().byteStream();
            // The copy must finish inside the try, because closing the response closes the stream.
            return FileUtils.copyStreamToFile(in, destPath) ? new File(destPath) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
