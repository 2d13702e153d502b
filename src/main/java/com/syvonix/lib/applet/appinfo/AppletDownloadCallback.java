/*
 * Receives the asynchronous OkHttp result of an applet download started by
 * FinAppDownloader.enqueueAppletDownload. It carries every attribute of the applet so that any
 * failure can be recorded and passed back to retryDownload with the same arguments. Network errors
 * and non-200 replies retry straight from the callback thread. A 200 body is streamed to the
 * applet's archive file, and the outcome is posted to the downloader's main-thread handler as an
 * AppletArchiveTask, which checks the md5 and completes the request.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.client.FinAppTrace;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.ApiResponseKt;
import com.syvonix.lib.applet.request.FinRequest;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.StreamUtils;
import com.syvonix.xlog.DownloadRecorder;

import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class AppletDownloadCallback implements Callback {
    final String appId;
    final String appType;
    final String appVersion;
    final String framework;
    final boolean grayVersion;
    final String md5;
    final String organId;
    /**
     * The request being served; passed unchanged to every retry and to the success path.
     */
    final FinRequest request;
    final int sequence;
    final String url;
    /**
     * Owner whose private state and methods are reached through its static access$ bridges.
     */
    final FinAppDownloader downloader;

    AppletDownloadCallback(FinAppDownloader finAppDownloader, String appId, String url, String appVersion, int sequence, String appType, String md5, boolean grayVersion, String framework, String organId, FinRequest finRequest) {
        this.downloader = finAppDownloader;
        this.appId = appId;
        this.url = url;
        this.appVersion = appVersion;
        this.sequence = sequence;
        this.appType = appType;
        this.md5 = md5;
        this.grayVersion = grayVersion;
        this.framework = framework;
        this.organId = organId;
        this.request = finRequest;
    }

    /**
     * Connection-level failure: code -2, with an empty message when the exception has none,
     * followed by an access-exception event, which the downloader records only for release
     * applets.
     */
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        String message = e.getMessage();
        if (message == null) {
            message = "";
        }
        DownloadRecorder.recordResult(false, this.appId, this.url, null, message);
        FinAppDownloader.access$retryDownload(this.downloader, -2, message, this.appId, this.appVersion, this.sequence, this.appType, this.md5, this.grayVersion, this.framework, this.organId, this.url, this.request);
        FinAppDownloader.access$recordAccessExceptionEvent(this.downloader, this.appId, this.appVersion, this.sequence, this.appType, this.grayVersion, this.framework, this.organId, this.url, message);
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        int statusCode = response.code();
        FinAppTrace.d("FinAppDownloader", "statusCode : " + statusCode);
        // Any status other than 200, including other 2xx codes, counts as a failure with code -5.
        if (statusCode != 200) {
            ResponseBody errorBody = response.body();
            ApiResponse<Object> responseError = ApiResponseKt.getResponseError(errorBody != null ? errorBody.string() : null);
            String error;
            // The message comes from the error field of the body when getResponseError yields one,
            // else from the HTTP reason phrase, else an empty string, so the record, retry and
            // event never get null.
            if (responseError == null || (error = responseError.getError()) == null) {
                error = response.message();
                if (error == null) {
                    error = "";
                }
            }
            DownloadRecorder.recordResult(false, this.appId, this.url, null, error);
            FinAppDownloader.access$retryDownload(this.downloader, -5, error, this.appId, this.appVersion, this.sequence, this.appType, this.md5, this.grayVersion, this.framework, this.organId, this.url, this.request);
            FinAppDownloader.access$recordAccessExceptionEvent(this.downloader, this.appId, this.appVersion, this.sequence, this.appType, this.grayVersion, this.framework, this.organId, this.url, error);
            return;
        }
        // The directory is derived from the store name, id, type, version and md5; the file inside
        // is named appId + ".zip", for example "a1.zip".
        String archivePath = AppletStoreUtils.getArchivePath(FinAppDownloader.access$getApplication$p(this.downloader), FinAppDownloader.access$getFinStoreConfig$p(this.downloader).getStoreName(), this.appId, this.appType, this.appVersion, this.md5);
        File archiveDir = new File(archivePath);
        // If the directory still cannot be created, opening the output stream below throws a
        // FileNotFoundException, an IOException, and the catch clears fileRef, so the task
        // retries.
        if (!archiveDir.exists()) {
            try {
                archiveDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FinAppDownloader finAppDownloader = this.downloader;
        String archiveFilePath = finAppDownloader.buildArchiveFilePath(archivePath, this.downloader.buildAppletArchiveFileName(this.appId));
        // Shared with AppletArchiveTask, which reads its final value on the handler thread.
        final Ref.ObjectRef<File> fileRef = new Ref.ObjectRef<>();
        fileRef.element = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            ResponseBody body = response.body();
            inputStream = body.byteStream();
            fileRef.element = new File(archiveFilePath);
            outputStream = new FileOutputStream(fileRef.element);
            byte[] buffer = new byte[4096];
            Ref.IntRef readRef = new Ref.IntRef();
            // Copies the body in 4096-byte chunks until read returns -1; an empty body yields an
            // empty file, which still goes through the md5 check.
            while (true) {
                int read = inputStream.read(buffer);
                readRef.element = read;
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            File file = fileRef.element;
            DownloadRecorder.recordResult(false, this.appId, this.url, file != null ? file.getName() : null, e.getLocalizedMessage());
            File downloadedFile = fileRef.element;
            if (downloadedFile != null) {
                downloadedFile.delete();
            }
            fileRef.element = null;
        } finally {
            // Both streams are closed whether or not copying succeeded, before the task is posted.
            StreamUtils.closeQuietly(inputStream, outputStream);
        }
        // Posted in every 200 case, whether or not saving worked; verification and completion then
        // run on the main thread.
        FinAppDownloader.access$getHandler$p(this.downloader).post(new AppletArchiveTask(this, fileRef));
    }
}
