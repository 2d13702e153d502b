package com.syvonix.xlog;

import com.syvonix.lib.applet.client.FinAppTrace;

/**
 * The engine's download log: each package download's start and its outcome (the file it gave,
 * or why it failed) go to the engine's trace.
 */
public final class DownloadRecorder {

    private static final String TAG = "DownloadRecorder";

    private DownloadRecorder() {
    }

    public static void recordStart(String appId, String url) {
        FinAppTrace.d(TAG, "download start appId=" + appId + " url=" + url);
    }

    /**
     * Failures go at error level with the error; a null fileName or error prints as "null".
     */
    public static void recordResult(boolean success, String appId, String url, String fileName, String error) {
        if (success) {
            FinAppTrace.d(TAG, "download done appId=" + appId + " url=" + url + " file=" + fileName);
        } else {
            FinAppTrace.e(TAG, "download failed appId=" + appId + " url=" + url + " file=" + fileName + " error=" + error);
        }
    }
}
