package com.syvonix.lib.applet.utils;

import android.content.Context;
import android.net.Uri;

import com.syvonix.lib.applet.main.AppletRuntime;

import java.io.File;

import kotlin.Pair;

/**
 * Temporary files of the running applet and their "finfile://" urls, which a page reads back
 * (with query parameters saying which part of the file is meant).
 */
public final class FinFileResourceUtil {

    private FinFileResourceUtil() {
    }

    /** name in the running applet's temporary folder. */
    public static File getTempFinFile(Context context, String name) {
        return AppletRuntime.Companion.getInstance().getAppConfig().getMiniAppTempPendingFile(context, name);
    }

    /** "finfile://name?key=value&..." of a temporary file. */
    @SafeVarargs
    public static String createTempUrl(File file, Pair<String, String>... params) {
        Uri.Builder builder = new Uri.Builder().scheme("finfile").authority(file.getName());
        for (Pair<String, String> param : params) {
            builder.appendQueryParameter(param.getFirst(), param.getSecond());
        }
        return builder.build().toString();
    }
}
