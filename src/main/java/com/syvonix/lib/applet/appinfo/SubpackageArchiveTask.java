/*
 * Completes a subpackage download on the handler's thread, following AppletArchiveTask but with
 * subpackage error codes and an md5 taken from the package instead of the applet. A null file left
 * by SubpackageDownloadCallback means saving failed. Otherwise the file is verified and either
 * delivered through the request manager or retried with the same package and filename.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.xlog.DownloadRecorder;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

final class SubpackageArchiveTask implements Runnable {
    /**
     * The package's own file md5, or an empty string when the package has none.
     */
    final String expectedMd5;
    final Ref.ObjectRef fileRef;
    final SubpackageDownloadCallback callback;

    SubpackageArchiveTask(SubpackageDownloadCallback callback, Ref.ObjectRef fileRef, String expectedMd5) {
        this.callback = callback;
        this.fileRef = fileRef;
        this.expectedMd5 = expectedMd5;
    }

    @Override
    public final void run() {
        // Code -4 here, where the applet path uses -3 for the same case.
        if (((File) this.fileRef.element) == null) {
            SubpackageDownloadCallback callback = this.callback;
            FinAppDownloader.access$retrySubpackageDownload(callback.downloader, -4, "Subpackage file is null", callback.appId, callback.appVersion, callback.sequence, callback.appType, callback.md5, callback.grayVersion, callback.framework, callback.organId, callback.pack, callback.url, callback.filename, callback.request);
        } else if (!(this.expectedMd5.length() > 0) || Intrinsics.areEqual(FileUtils.getMd5((File) this.fileRef.element), this.expectedMd5)) {
            SubpackageDownloadCallback callback = this.callback;
            DownloadRecorder.recordResult(true, callback.appId, callback.url, ((File) this.fileRef.element).getName(), null);
            FinAppDownloader.access$cacheDownloadedSubpackage(callback.downloader, callback.request, (File) this.fileRef.element);
        } else {
            SubpackageDownloadCallback callback = this.callback;
            DownloadRecorder.recordResult(false, callback.appId, callback.url, ((File) this.fileRef.element).getName(), "Subpackage file md5 check failed");
            FinAppDownloader.access$retrySubpackageDownload(callback.downloader, -5, "Subpackage file md5 check failed", callback.appId, callback.appVersion, callback.sequence, callback.appType, callback.md5, callback.grayVersion, callback.framework, callback.organId, callback.pack, callback.url, callback.filename, callback.request);
        }
    }
}
