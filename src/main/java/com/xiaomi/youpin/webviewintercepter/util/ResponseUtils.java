/*
 * Helpers for turning OkHttp responses into what a WebView resource response needs: a flat header
 * map, a MIME type, and an encoding or charset. The MIME type comes from Content-Type when
 * present, otherwise from the URL's file extension through MimeTypeMap. It also reads bundled
 * assets into a String and rebuilds a Uri without one query key.
 */
package com.xiaomi.youpin.webviewintercepter.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;

import androidx.annotation.Nullable;

import com.xiaomi.youpin.webviewintercepter.WebViewSetup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

public class ResponseUtils {

    /**
     * Repeated headers collapse to one entry whose distinct values are joined by single spaces;
     * duplicates are dropped through a HashSet, so the joined order is not guaranteed. For values
     * a, a, b the entry is "a b" or "b a".
     */
    public static Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> resultMap = new HashMap<>();

        for (String name : headers.names()) {
            StringBuilder builder = new StringBuilder();
            Set<String> dedupedValues = toSet(headers.values(name));
            for (String value : dedupedValues) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(" ");
                }

                builder.append(value);
            }

            resultMap.put(name, builder.toString().trim());
        }

        return resultMap;
    }

    @Nullable
    private static String getMimeTypeFromUrl(String url) {
        return getMimeTypeFromExtension(extractExtension(url));
    }

    @Nullable
    private static String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String readAssetAsString(String assetName) throws IOException {
        // Relies on WebViewSetup.appContext being set; the bytes are decoded with the platform
        // default charset.
        InputStream inputStream = WebViewSetup.appContext.getAssets().open(assetName);

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // Reads in 8192-byte chunks until read signals end of stream with -1.
        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
            result.write(buffer, 0, length);
        }
        byte[] bytes = result.toByteArray();
        return new String(bytes);
    }


    private static Set<String> toSet(List<String> stringList) {
        Set<String> values = new HashSet<>(stringList.size());
        values.addAll(stringList);
        return values;
    }

    /**
     * Prefers a non-empty Content-Encoding header; failing that, takes the text after the first
     * equals sign of the second semicolon part of Content-Type, untrimmed. For "text/html;
     * charset=utf-8" this returns "utf-8"; for "text/html;" split drops the trailing empty part,
     * so the length is 1 and null is returned.
     */
    @Nullable
    public static String getEncoding(Response r) {
        String encoding = r.header("Content-Encoding");
        if (encoding != null && !encoding.isEmpty()) {
            return encoding;
        }

        String contentType = r.header("Content-Type");
        if (contentType != null && contentType.contains(";")) {
            String[] splitedType = contentType.split(";");
            if (splitedType.length < 2) {
                return null;
            }
            String[] splitedCharset = splitedType[1].split("=");
            if (splitedCharset.length >= 2) {
                return splitedCharset[1];
            }
        }
        return null;
    }

    /**
     * Returns Content-Type with any parameters after the first semicolon removed, so "text/html;
     * charset=utf-8" gives "text/html"; with no header it falls back to the URL extension lookup,
     * which may return null.
     */
    @Nullable
    public static String getResponseMimeType(WebResourceRequest request, Response response) {
        String contentType = response.header("Content-Type");
        if (contentType == null || contentType.isEmpty()) {
            return getMimeTypeFromUrl(request.getUrl().toString());
        }
        if (contentType.contains(";")) {
            contentType = contentType.split(";")[0];
        }
        return contentType;
    }

    /**
     * Lowercases the URL, cuts it at the last occurrence of each of two delimiter characters (only
     * when found past index 0), keeps only the text after the last occurrence of a third, and
     * returns the text after the last occurrence of a fourth; if that fourth character is absent
     * or the URL is empty, the result is an empty string.
     */
    private static String extractExtension(String url) {
        String ext = url.toLowerCase();
        if (!TextUtils.isEmpty(ext)) {
            int index = ext.lastIndexOf(35);
            if (index > 0) {
                ext = ext.substring(0, index);
            }

            index = ext.lastIndexOf(63);
            if (index > 0) {
                ext = ext.substring(0, index);
            }

            index = ext.lastIndexOf(47);
            if (index >= 0) {
                ext = ext.substring(index + 1);
            }

            if (!ext.isEmpty()) {
                index = ext.lastIndexOf(46);
                if (index >= 0) {
                    return ext.substring(index + 1);
                }
            }
        }
        return "";
    }

    public static Uri removeQueryParameter(Uri uri, String keyToRemove) {
        Set<String> queryParameterNames = uri.getQueryParameterNames();

        Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
        for (String key : queryParameterNames) {
            if (!key.equals(keyToRemove)) {
                // Each kept key is re-added with getQueryParameter, which yields only its first
                // value, so a key repeated in the query keeps just one occurrence.
                uriBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }

        return uriBuilder.build();
    }

}
