package com.syvonix.xlog;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The engine's log of its store requests (what was asked, what came back) and of package
 * downloads, which go to DownloadRecorder.
 */
public final class XLogRecorder {

    private static final String TAG = "XLogRecorder";

    private XLogRecorder() {
    }

    public static void logRequest(Call<?> call, String appId) {
        // Requests go at DEBUG, so a level above DEBUG keeps them out of the file.
        XLogManager.getInstance().log(Log.DEBUG, TAG, "[" + appId + "] request " + call.request().method() + " " + call.request().url());
    }

    public static void logResponse(Response<?> response, String appId, String url) {
        // Non-2xx responses go at WARN so they still reach a file whose level is WARN.
        XLogManager.getInstance().log(response.isSuccessful() ? Log.DEBUG : Log.WARN, TAG, "[" + appId + "] response " + response.code() + " " + url);
    }

    public static void logDownloadStart(String appId, String url) {
        // Downloads go to the engine's trace, not to the applet's file, and ignore its level.
        DownloadRecorder.recordStart(appId, url);
    }

    public static void logDownloadResult(boolean success, String appId, String url, String fileName, String error) {
        DownloadRecorder.recordResult(success, appId, url, fileName, error);
    }
}
