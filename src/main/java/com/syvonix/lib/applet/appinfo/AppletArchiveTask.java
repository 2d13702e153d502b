/*
 * Finishes an applet download on the handler's thread. It takes the file that
 * AppletDownloadCallback wrote, or null when writing failed, and either hands it to the request
 * manager as the result or asks FinAppDownloader to retry. The file arrives in a shared
 * Ref.ObjectRef, so the value checked here is whatever the writing thread left in it.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.xlog.DownloadRecorder;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

final class AppletArchiveTask implements Runnable {
    /**
     * Set by AppletDownloadCallback.onResponse; null means the response body could not be saved.
     */
    final Ref.ObjectRef fileRef;
    final AppletDownloadCallback callback;

    AppletArchiveTask(AppletDownloadCallback callback, Ref.ObjectRef fileRef) {
        this.callback = callback;
        this.fileRef = fileRef;
    }

    @Override
    public final void run() {
        // A missing file is reported with code -3 and the whole download is retried with the
        // callback's attributes.
        if (((File) this.fileRef.element) == null) {
            AppletDownloadCallback callback = this.callback;
            FinAppDownloader.access$retryDownload(callback.downloader, -3, "Applet file is null", callback.appId, callback.appVersion, callback.sequence, callback.appType, callback.md5, callback.grayVersion, callback.framework, callback.organId, callback.url, callback.request);
        } else if (!(this.callback.md5.length() > 0) || Intrinsics.areEqual(FileUtils.getMd5((File) this.fileRef.element), this.callback.md5)) {
            DownloadRecorder.recordResult(true, this.callback.appId, this.callback.url, ((File) this.fileRef.element).getName(), null);
            AppletDownloadCallback callback = this.callback;
            FinAppDownloader.access$cacheDownloadedApplet(callback.downloader, callback.request, (File) this.fileRef.element);
        } else {
            AppletDownloadCallback callback = this.callback;
            DownloadRecorder.recordResult(false, callback.appId, callback.url, ((File) this.fileRef.element).getName(), "md5 check failed");
            FinAppDownloader.access$retryDownload(callback.downloader, -4, "md5 check failed", callback.appId, callback.appVersion, callback.sequence, callback.appType, callback.md5, callback.grayVersion, callback.framework, callback.organId, callback.url, callback.request);
        }
    }
}
