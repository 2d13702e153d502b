package com.syvonix.lib.applet.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.syvonix.lib.applet.main.AppletRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import kotlin.Pair;

/**
 * Serves the applet's "finfile://" files (temporary, saved, user data) to its web views, and names
 * temporary files by such urls (with query parameters saying which part of the file is meant).
 */
public final class FinFileResourceUtil {

    private static final String FIN_FILE = "finfile://";

    private FinFileResourceUtil() {
    }

    /** The file a "finfile://" URL names, or null for any other URL or a missing file. */
    public static WebResourceResponse getFinFileResource(Context context, String url) {
        if (url == null || !url.startsWith(FIN_FILE)) {
            return null;
        }
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        File file = new File(AppletRuntime.Companion.getInstance().getAppConfig().getFinFileAbsolutePath(context, path));
        if (!file.isFile()) {
            return null;
        }
        String suffix = FileUtils.getFileSuffix(file.getName());
        // substring(1) drops the suffix's leading dot, so ".png" gives "png". A name with no
        // suffix, or one the platform doesn't know, is sent as "application/octet-stream".
        String mime = suffix == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1));
        try {
            // If the file is gone since the isFile check, opening it throws and this returns null.
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, null, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** name in the running applet's temporary folder. */
    public static File getTempFinFile(Context context, String name) {
        return AppletRuntime.Companion.getInstance().getAppConfig().getMiniAppTempPendingFile(context, name);
    }

    /** "finfile://name?key=value&..." of a temporary file. */
    @SafeVarargs
    public static String createTempUrl(File file, Pair<String, String>... params) {
        // Only the file's name, not its folder, becomes the url's host. appendQueryParameter
        // percent-encodes keys and values.
        Uri.Builder builder = new Uri.Builder().scheme("finfile").authority(file.getName());
        for (Pair<String, String> param : params) {
            builder.appendQueryParameter(param.getFirst(), param.getSecond());
        }
        return builder.build().toString();
    }
}
