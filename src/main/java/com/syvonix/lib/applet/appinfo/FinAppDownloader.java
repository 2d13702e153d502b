/*
 * Downloads applet archives and their subpackages into the local applet store, and answers
 * questions about what is already stored there. Every download is wrapped in a FinRequest and
 * handed to the FinRequestManager through requestWithoutDuplicate. The block that the manager runs
 * builds an OkHttp call, which is either executed in place (downloadAppletSync) or enqueued with
 * AppletDownloadCallback or SubpackageDownloadCallback. Those callbacks, and the archive tasks
 * they post to the main-thread handler, come back through the static access$ methods: to
 * cacheDownloadedApplet or cacheDownloadedSubpackage on success, or to retryDownload or
 * retrySubpackageDownload on failure, where each retry block enqueues another asynchronous
 * attempt. The OkHttp client and the request manager are created lazily on first use and shared by
 * all downloads of one instance.
 */
package com.syvonix.lib.applet.appinfo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.filestore.AppletStore;
import com.syvonix.lib.applet.db.filestore.StoreManager;
import com.syvonix.lib.applet.display.BitmapUtils;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.model.FinAppUnzippedInfo;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.ApiResponseKt;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.request.FinRequest;
import com.syvonix.lib.applet.request.FinRequestManager;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.StreamUtils;
import com.syvonix.xlog.DownloadRecorder;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinAppDownloader {
    // Property references of the lazily created client and request manager.
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppDownloader.class), "client", "getClient()Lcom/syvonix/lib/applet/externallib/okhttp3/OkHttpClient;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppDownloader.class), "finRequestManager", "getFinRequestManager()Lcom/syvonix/lib/applet/rest/request/FinRequestManager;"))};
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "FinAppDownloader";
    private final Application application;
    private final Lazy clientDelegate;
    private final FinAppConfig finAppConfig;
    private final Lazy finRequestManagerDelegate;
    private final FinStoreConfig finStoreConfig;
    /**
     * Bound to the main looper; the callbacks post their archive tasks here, so md5 checks and
     * completion run on the main thread.
     */
    private final Handler handler;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public FinAppDownloader(@NotNull Application application, @NotNull FinAppConfig finAppConfig, @NotNull FinStoreConfig finStoreConfig) {
        this.application = application;
        this.finAppConfig = finAppConfig;
        this.finStoreConfig = finStoreConfig;
        this.handler = new Handler(Looper.getMainLooper());
        this.clientDelegate = LazyKt.lazy(() -> {
            // Connect, read and write timeouts are each 100 seconds; the logging interceptor is
            // added using the config's debug flag.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(100L, TimeUnit.SECONDS).readTimeout(100L, TimeUnit.SECONDS).writeTimeout(100L, TimeUnit.SECONDS);
            return OkHttpExtensionsKt.addHttpLoggingInterceptor$default(builder, this.finAppConfig.isDebugMode(), null, 2, null).build();
        });
        this.finRequestManagerDelegate = LazyKt.lazy(RequestQueueFactory.INSTANCE);
    }

    /**
     * Static bridges that let the callback and task classes in this package reach the private
     * fields and methods of this class.
     */
    public static final Application access$getApplication$p(FinAppDownloader downloader) {
        return downloader.application;
    }

    public static final FinStoreConfig access$getFinStoreConfig$p(FinAppDownloader downloader) {
        return downloader.finStoreConfig;
    }

    public static final Handler access$getHandler$p(FinAppDownloader downloader) {
        return downloader.handler;
    }

    public static final void access$retryDownload(FinAppDownloader downloader, int code, String error, String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, String url, FinRequest<File> finRequest) {
        downloader.retryDownload(code, error, appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, finRequest);
    }

    public static final void access$retrySubpackageDownload(FinAppDownloader downloader, int code, String error, String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, Package pack, String url, String filename, FinRequest<File> finRequest) {
        downloader.retrySubpackageDownload(code, error, appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, pack, url, filename, finRequest);
    }

    public static final void access$cacheDownloadedApplet(FinAppDownloader downloader, FinRequest<File> request, File file) {
        downloader.cacheDownloadedApplet(request, file);
    }

    public static final void access$cacheDownloadedSubpackage(FinAppDownloader downloader, FinRequest<File> request, File file) {
        downloader.cacheDownloadedSubpackage(request, file);
    }

    public static final void access$recordAccessExceptionEvent(FinAppDownloader downloader, String appletId, String appletVersion, int appletSequence, String appletType, boolean isGrayVersion, String frameworkVersion, String organId, String url, String desc) {
        downloader.recordAccessExceptionEvent(appletId, appletVersion, appletSequence, appletType, isGrayVersion, frameworkVersion, organId, url, desc);
    }

    /**
     * Finds archive files of earlier builds of newApplet so they can be deleted. Returns null, not
     * an empty list, when the applet or its id, type, version or md5 is missing or blank, or when
     * the applet directory or its type subdirectory is absent.
     */
    private final List<File> getOldAppletArchiveFiles(FinApplet newApplet) {
        if (newApplet == null) {
            return null;
        }
        String id = newApplet.getId();
        if (id == null || StringsKt.isBlank(id)) {
            return null;
        }
        File appArchiveDir = AppletStoreUtils.getAppletDir(this.application, this.finStoreConfig.getStoreName(), id);
        if (!appArchiveDir.exists()) {
            return null;
        }
        if (!appArchiveDir.isDirectory()) {
            return null;
        }
        String appletType = newApplet.getAppletType();
        if (appletType == null || StringsKt.isBlank(appletType)) {
            return null;
        }
        // Keeps only the entry named exactly after the applet type, for example "release".
        File[] listFiles = appArchiveDir.listFiles(new ArchiveNameFilter(appletType));
        // A null array (the path is not a directory, or an I/O error occurred) and an empty array
        // both end the search.
        if ((listFiles != null && listFiles.length == 0) || listFiles == null) {
            return null;
        }
        String version = newApplet.getVersion();
        if (version == null || StringsKt.isBlank(version)) {
            return null;
        }
        String fileMd5 = newApplet.getFileMd5();
        if (fileMd5 == null || StringsKt.isBlank(fileMd5)) {
            return null;
        }
        // Packages may be null; PackageFileFilter then protects only the current build's appId +
        // ".zip".
        List<Package> packages = newApplet.getPackages();
        ArrayList<File> candidates = new ArrayList<>(listFiles.length);
        for (File file : listFiles) {
            // filterFiles gets each type directory together with PackageFileFilter, which accepts
            // everything except the current build's archives; all results are collected into one
            // list.
            candidates.addAll(BitmapUtils.filterFiles(file, new PackageFileFilter(packages, version, fileMd5, id)));
        }
        List<File> archiveFiles = candidates;
        StringBuilder builder = new StringBuilder();
        builder.append("getOldAppletArchiveFiles ");
        ArrayList<String> paths = new ArrayList<>(archiveFiles.size());
        for (File archiveFile : archiveFiles) {
            paths.add(archiveFile.getAbsolutePath());
        }
        builder.append(paths);
        FinAppTrace.d(TAG, builder.toString());
        return archiveFiles;
    }

    private final StoreManager getStoreManager() {
        return StoreManager.Companion.getInstance(this.application);
    }

    /**
     * Blocking variant that returns the file or an ApiError instead of calling a callback.
     * execute() blocks for the whole transfer, so callers need a background thread. A null or
     * blank url fails at once without any request.
     */
    @NotNull
    public final FinResult<File, ApiError> downloadAppletSync(@NotNull FinApplet finApplet) {
        String url = finApplet.getUrl();
        if (url == null) {
            url = "";
        }
        if (StringsKt.isBlank(url)) {
            return new FinResult<>(null, ApiError.Companion.withError("Url is blank"));
        }
        // Null attributes become empty strings so that paths, headers and records never see null;
        // sequence uses -1 as its orDefault fallback.
        String id = finApplet.getId();
        if (id == null) {
            id = "";
        }
        final String appletId = id;
        String version = finApplet.getVersion();
        if (version == null) {
            version = "";
        }
        final String appletVersion = version;
        final int sequence = NumberUtils.orDefault(Integer.valueOf(finApplet.getSequence()), (Integer) (-1)).intValue();
        String appletType = finApplet.getAppletType();
        if (appletType == null) {
            appletType = "";
        }
        final String appType = appletType;
        String fileMd5 = finApplet.getFileMd5();
        if (fileMd5 == null) {
            fileMd5 = "";
        }
        final String appMd5 = fileMd5;
        final boolean inGrayRelease = finApplet.getInGrayRelease();
        String frameworkVersion = finApplet.getFrameworkVersion();
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        final String framework = frameworkVersion;
        String groupId = finApplet.getGroupId();
        if (groupId == null) {
            groupId = "";
        }
        final String organId = groupId;
        // Common SDK headers from the store config, plus an organId header taken from the applet's
        // group id.
        Request request = OkHttpExtensionsKt.addCommonHeaders(new Request.Builder(), this.finStoreConfig.getSdkKey(), this.finStoreConfig.getFingerprint(), this.finStoreConfig.getCryptType()).header("organId", organId).url(url).build();
        final String requestUrl = url;
        // Unlike downloadApplet, no FinCallback is passed; the result is captured in resultRef
        // instead.
        final FinRequest<File> finRequest = new FinRequest<>(url, request, null, 4, null);
        final Ref.ObjectRef<FinResult<File, ApiError>> resultRef = new Ref.ObjectRef<>();
        resultRef.element = null;
        // resultRef is set only if requestWithoutDuplicate runs the block before returning;
        // otherwise it stays null and the generic error below is returned.
        getFinRequestManager().requestWithoutDuplicate(finRequest, () -> {
            resultRef.element = downloadAppletSync(appletId, appletVersion, sequence, appType, appMd5, inGrayRelease, framework, organId, requestUrl, finRequest);
            return Unit.INSTANCE;
        });
        FinResult<File, ApiError> finResult = resultRef.element;
        if (finResult == null) {
            finResult = new FinResult<>(null, ApiError.Companion.withError("Null file of downloadAppletSync"));
        }
        return finResult;
    }

    /**
     * Asynchronous variant: a blank url is reported as onError(-1) with no request; every other
     * outcome goes through the request manager.
     */
    public final void downloadApplet(@NotNull FinApplet finApplet, @NotNull FinCallback<File> finCallback) {
        String url = finApplet.getUrl();
        if (url == null) {
            url = "";
        }
        if (StringsKt.isBlank(url)) {
            finCallback.onError(-1, "Url is blank");
            return;
        }
        String id = finApplet.getId();
        if (id == null) {
            id = "";
        }
        final String appletId = id;
        String version = finApplet.getVersion();
        if (version == null) {
            version = "";
        }
        final String appletVersion = version;
        final int sequence = NumberUtils.orDefault(Integer.valueOf(finApplet.getSequence()), (Integer) (-1)).intValue();
        String appletType = finApplet.getAppletType();
        if (appletType == null) {
            appletType = "";
        }
        final String appType = appletType;
        String fileMd5 = finApplet.getFileMd5();
        if (fileMd5 == null) {
            fileMd5 = "";
        }
        final String appMd5 = fileMd5;
        final boolean inGrayRelease = finApplet.getInGrayRelease();
        String frameworkVersion = finApplet.getFrameworkVersion();
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        final String framework = frameworkVersion;
        String groupId = finApplet.getGroupId();
        if (groupId == null) {
            groupId = "";
        }
        final String organId = groupId;
        Request request = OkHttpExtensionsKt.addCommonHeaders(new Request.Builder(), this.finStoreConfig.getSdkKey(), this.finStoreConfig.getFingerprint(), this.finStoreConfig.getCryptType()).header("organId", organId).url(url).build();
        final String requestUrl = url;
        // finCallback travels on the FinRequest; apart from the blank-url case, nothing in this
        // method calls it directly.
        final FinRequest<File> finRequest = new FinRequest<>(url, request, finCallback);
        getFinRequestManager().requestWithoutDuplicate(finRequest, () -> {
            enqueueAppletDownload(appletId, appletVersion, sequence, appType, appMd5, inGrayRelease, framework, organId, requestUrl, finRequest);
            return Unit.INSTANCE;
        });
    }

    /**
     * Makes one download attempt on the calling thread. Failure codes match the asynchronous path:
     * -5 for a non-200 reply, -3 when the body could not be saved, -4 for an md5 mismatch and -2
     * for any other throwable. Each failure also calls retryDownload, whose retry block enqueues
     * an asynchronous attempt, while this call still returns the failed FinResult.
     */
    private final FinResult<File, ApiError> downloadAppletSync(String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, String url, FinRequest<File> finRequest) {
        FinAppTrace.d(TAG, "downloadApplet finRequest : " + finRequest);
        try {
            // recordStart sits inside the try, so a throw from here on is also caught at the
            // bottom.
            DownloadRecorder.recordStart(appletId, url);
            Response response = getClient().newCall(finRequest.getRequest()).execute();
            int statusCode = response.code();
            if (statusCode != 200) {
                ResponseBody body = response.body();
                ApiResponse<Object> responseError = ApiResponseKt.getResponseError(body != null ? body.string() : null);
                String error;
                if (responseError == null || (error = responseError.getError()) == null) {
                    error = response.message();
                    if (error == null) {
                        error = "";
                    }
                }
                // The chosen message string is parsed as JSON into an ApiError, which then
                // receives the HTTP status code.
                ApiError apiError = CommonKt.getGSon().fromJson(error, ApiError.class);
                apiError.setHttpStatusCode(statusCode);
                DownloadRecorder.recordResult(false, appletId, url, null, error);
                retryDownload(-5, error, appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, finRequest);
                recordAccessExceptionEvent(appletId, appletVersion, sequence, appType, isGrayVersion, frameworkVersion, organId, url, error);
                return new FinResult<>(null, apiError);
            }
            // Uses the same directory and file naming as AppletDownloadCallback, so both paths
            // write to the same archive file.
            String archivePath = AppletStoreUtils.getArchivePath(this.application, this.finStoreConfig.getStoreName(), appletId, appType, appletVersion, appMd5);
            File archiveDir = new File(archivePath);
            if (!archiveDir.exists()) {
                try {
                    archiveDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String archiveFilePath = buildArchiveFilePath(archivePath, buildAppletArchiveFileName(appletId));
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            File file = null;
            try {
                ResponseBody body = response.body();
                inputStream = body.byteStream();
                file = new File(archiveFilePath);
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                Ref.IntRef readRef = new Ref.IntRef();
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
                DownloadRecorder.recordResult(false, appletId, url, file != null ? file.getName() : null, e.getLocalizedMessage());
                if (file != null) {
                    file.delete();
                }
                file = null;
            } finally {
                StreamUtils.closeQuietly(inputStream, outputStream);
            }
            if (file == null) {
                retryDownload(-3, "Applet file is null", appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, finRequest);
                return new FinResult<>(null, ApiError.Companion.withError("Applet file is null"));
            }
            // An empty md5 skips verification; for example, appMd5 "" accepts any saved file.
            if (appMd5.length() > 0 && !Intrinsics.areEqual(FileUtils.getMd5(file), appMd5)) {
                DownloadRecorder.recordResult(false, appletId, url, file.getName(), "md5 check failed");
                retryDownload(-4, "md5 check failed", appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, finRequest);
                return new FinResult<>(null, ApiError.Companion.withError("md5 check failed"));
            }
            DownloadRecorder.recordResult(true, appletId, url, file.getName(), null);
            // Success is handed to the request manager before the file is returned.
            cacheDownloadedApplet(finRequest, file);
            return new FinResult<>(file, null);
        } catch (Throwable e) {
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            DownloadRecorder.recordResult(false, appletId, url, null, message);
            retryDownload(-2, message, appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, finRequest);
            recordAccessExceptionEvent(appletId, appletVersion, sequence, appType, isGrayVersion, frameworkVersion, organId, url, message);
            return new FinResult<>(null, ApiError.Companion.withError(message));
        }
    }

    /**
     * Starts one asynchronous attempt, both for the first try and from retryDownload's block;
     * AppletDownloadCallback takes over on OkHttp's callback thread.
     */
    private final void enqueueAppletDownload(String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, String url, FinRequest<File> finRequest) {
        FinAppTrace.d(TAG, "downloadApplet finRequest : " + finRequest);
        DownloadRecorder.recordStart(appletId, url);
        getClient().newCall(finRequest.getRequest()).enqueue(new AppletDownloadCallback(this, appletId, url, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, finRequest));
    }

    /**
     * Reports the saved file to the request manager as the request's result.
     */
    private final void cacheDownloadedApplet(FinRequest<File> request, File file) {
        getFinRequestManager().onRequestWithoutDuplicateSuccess(request, file, 10L);
    }

    /**
     * Passes the failure code and message to the request manager. Whether and when the block runs
     * is up to the manager; when it does, the attempt is always enqueued asynchronously with the
     * same applet attributes.
     */
    private final void retryDownload(int code, String error, String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, String url, FinRequest<File> finRequest) {
        // The request manager hands back the request to run again.
        getFinRequestManager().onRequestWithoutDuplicateFailure(code, error, finRequest, nextFinRequest -> {
            enqueueAppletDownload(appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, url, nextFinRequest);
            return Unit.INSTANCE;
        });
    }

    /**
     * For example, appId "a1" gives "a1.zip", the same name that getDownloadedApplet and
     * PackageFileFilter look for.
     */
    @NotNull
    public final String buildAppletArchiveFileName(@NotNull String appId) {
        return appId + ".zip";
    }

    /**
     * Strips at most one trailing slash before joining, so "dir/" and "dir" both give
     * "dir/a1.zip", while "dir//" gives "dir//a1.zip".
     */
    @NotNull
    public final String buildArchiveFilePath(@NotNull String archivePath, @NotNull String archiveFileName) {
        return StringsKt.removeSuffix(archivePath, "/") + "/" + archiveFileName;
    }

    /**
     * Subpackage download for an app described by FinAppInfo; null fields become empty strings and
     * sequence falls back to -1 before the work is passed to downloadPackage.
     */
    public final void downloadSubpackage(@NotNull FinAppInfo finAppInfo, @NotNull Package pack, @NotNull FinCallback<File> finCallback) {
        String appId = finAppInfo.getAppId();
        if (appId == null) {
            appId = "";
        }
        String appletId = appId;
        String appVersion = finAppInfo.getAppVersion();
        if (appVersion == null) {
            appVersion = "";
        }
        String appletVersion = appVersion;
        int sequence = NumberUtils.orDefault(Integer.valueOf(finAppInfo.getSequence()), (Integer) (-1)).intValue();
        String appType = finAppInfo.getAppType();
        if (appType == null) {
            appType = "";
        }
        String appletType = appType;
        String md5 = finAppInfo.getMd5();
        if (md5 == null) {
            md5 = "";
        }
        String appMd5 = md5;
        boolean isGrayVersion = finAppInfo.isGrayVersion();
        String frameworkVersion = finAppInfo.getFrameworkVersion();
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        String framework = frameworkVersion;
        String groupId = finAppInfo.getGroupId();
        if (groupId == null) {
            groupId = "";
        }
        downloadPackage(appletId, appletVersion, sequence, appletType, appMd5, isGrayVersion, framework, groupId, pack, finCallback);
    }

    /**
     * Same as the FinAppInfo overload, but reads the attributes from a FinApplet.
     */
    public final void downloadSubpackage(@NotNull FinApplet finApplet, @NotNull Package pack, @NotNull FinCallback<File> finCallback) {
        String id = finApplet.getId();
        if (id == null) {
            id = "";
        }
        String appletId = id;
        String version = finApplet.getVersion();
        if (version == null) {
            version = "";
        }
        String appletVersion = version;
        int sequence = NumberUtils.orDefault(Integer.valueOf(finApplet.getSequence()), (Integer) (-1)).intValue();
        String appletType = finApplet.getAppletType();
        if (appletType == null) {
            appletType = "";
        }
        String appType = appletType;
        String fileMd5 = finApplet.getFileMd5();
        if (fileMd5 == null) {
            fileMd5 = "";
        }
        String appMd5 = fileMd5;
        boolean inGrayRelease = finApplet.getInGrayRelease();
        String frameworkVersion = finApplet.getFrameworkVersion();
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        String framework = frameworkVersion;
        String groupId = finApplet.getGroupId();
        if (groupId == null) {
            groupId = "";
        }
        downloadPackage(appletId, appletVersion, sequence, appType, appMd5, inGrayRelease, framework, groupId, pack, finCallback);
    }

    /**
     * Resolves the url and filename from the package, then starts a deduplicated asynchronous
     * download. A blank url gives onError(-1) and a missing name gives onError(-2), both without
     * sending a request.
     */
    private final void downloadPackage(String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, Package pack, FinCallback<File> finCallback) {
        String fileUrl = pack.getFileUrl();
        if (fileUrl == null) {
            fileUrl = "";
        }
        final String url = fileUrl;
        if (StringsKt.isBlank(url)) {
            finCallback.onError(-1, "File url is blank");
            return;
        }
        // The package filename is used as it is; otherwise the package name plus ".zip" is used,
        // so filename null and name "sub1" gives "sub1.zip". A Ref holds the value because it is
        // reassigned and then read inside the block.
        final Ref.ObjectRef<String> filenameRef = new Ref.ObjectRef<>();
        String filename = pack.getFilename();
        filenameRef.element = filename;
        if (filename == null || StringsKt.isBlank(filename)) {
            String name = pack.getName();
            filenameRef.element = name;
            if (name == null || StringsKt.isBlank(name)) {
                finCallback.onError(-2, "Filename is blank");
                return;
            }
            filenameRef.element = filenameRef.element + ".zip";
        }
        Request request = OkHttpExtensionsKt.addCommonHeaders(new Request.Builder(), this.finStoreConfig.getSdkKey(), this.finStoreConfig.getFingerprint(), this.finStoreConfig.getCryptType()).header("organId", organId).url(url).build();
        final FinRequest<File> finRequest = new FinRequest<>(url, request, finCallback);
        getFinRequestManager().requestWithoutDuplicate(finRequest, () -> {
            enqueueSubpackageDownload(appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, pack, url, filenameRef.element, finRequest);
            return Unit.INSTANCE;
        });
    }

    /**
     * One asynchronous subpackage attempt, used for the first try and by retrySubpackageDownload;
     * SubpackageDownloadCallback handles the reply.
     */
    private final void enqueueSubpackageDownload(String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, Package pack, String url, String filename, FinRequest<File> finRequest) {
        FinAppTrace.d(TAG, "downloadSubpackage finRequest : " + finRequest);
        DownloadRecorder.recordStart(appletId, url);
        getClient().newCall(finRequest.getRequest()).enqueue(new SubpackageDownloadCallback(this, appletId, url, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, pack, filename, finRequest));
    }

    private final void cacheDownloadedSubpackage(FinRequest<File> request, File file) {
        getFinRequestManager().onRequestWithoutDuplicateSuccess(request, file, 10L);
    }

    /**
     * Same retry hand-off as retryDownload, but it keeps pack and filename so a retried attempt
     * writes to the same file.
     */
    private final void retrySubpackageDownload(int code, String error, String appletId, String appletVersion, int sequence, String appType, String appMd5, boolean isGrayVersion, String frameworkVersion, String organId, Package pack, String url, String filename, FinRequest<File> finRequest) {
        // The request manager hands back the request to run again.
        getFinRequestManager().onRequestWithoutDuplicateFailure(code, error, finRequest, nextFinRequest -> {
            enqueueSubpackageDownload(appletId, appletVersion, sequence, appType, appMd5, isGrayVersion, frameworkVersion, organId, pack, url, filename, nextFinRequest);
            return Unit.INSTANCE;
        });
    }

    /**
     * Returns the stored record for appId only when it passes the checks below, otherwise null; a
     * blank id or type returns null at once.
     */
    @Nullable
    public final FinApplet getDownloadedApplet(@Nullable String appId, @Nullable String appType) {
        FinApplet finApplet;
        boolean matches = false;
        if (appId == null || StringsKt.isBlank(appId)) {
            return null;
        }
        if (appType == null || StringsKt.isBlank(appType)) {
            return null;
        }
        AppletStore appletStore = getAppletStore();
        FinApplet storedApplet = appletStore.getAppletById(appId);
        if (storedApplet != null) {
            Collection<Package> packages = storedApplet.getPackages();
            // Without subpackages, the record's path must point to an existing file whose path
            // contains "appId/appType" and ends with appId + ".zip", and the framework version
            // must be set; for example, id "a1" and type "release" accept
            // "store/a1/release/1.0/ab/a1.zip" if that file exists.
            if (packages == null || packages.isEmpty()) {
                String path = storedApplet.getPath();
                boolean pathEmpty = path == null || path.length() == 0;
                if (!pathEmpty && storedApplet.getFrameworkVersion() != null && StringsKt.contains((CharSequence) path, (CharSequence) (appId + "/" + appType), false) && StringsKt.endsWith(path, appId + ".zip", false) && new File(path).exists()) {
                    matches = true;
                }
                if (matches) {
                    finApplet = storedApplet;
                } else {
                    finApplet = null;
                }
                return finApplet;
            }
            // With subpackages, only a non-null framework version is required and no file is
            // checked.
            if (storedApplet.getFrameworkVersion() != null) {
                return storedApplet;
            }
        }
        return null;
    }

    private final AppletStore getAppletStore() {
        return getStoreManager().getAppletStore();
    }

    /**
     * Only release applets are reported; other types return without recording anything. The event
     * carries the store's API server and the current time in milliseconds.
     */
    private final void recordAccessExceptionEvent(String appletId, String appletVersion, int appletSequence, String appletType, boolean isGrayVersion, String frameworkVersion, String organId, String url, String desc) {
        if (!Intrinsics.areEqual(appletType, "release")) {
            return;
        }
        CommonKt.getEventRecorder().recordAccessExceptionEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, this.finStoreConfig.getApiServer(), url, desc, System.currentTimeMillis());
    }

    /**
     * True when a usable downloaded applet is stored but its unzipped copy is missing, or that
     * copy's version, type or md5 differs from the stored record; false when nothing usable is
     * downloaded. A missing store name or framework version is looked up as an empty string.
     */
    public final boolean needOpenNewVersionApplet(@NotNull FinAppInfo finAppInfo) {
        String appId = finAppInfo.getAppId();
        FinApplet downloadedApplet = getDownloadedApplet(appId, finAppInfo.getAppType());
        if (downloadedApplet != null) {
            Application application = this.application;
            String finStoreName = downloadedApplet.getFinStoreName();
            if (finStoreName == null) {
                finStoreName = "";
            }
            String frameworkVersion = downloadedApplet.getFrameworkVersion();
            if (frameworkVersion == null) {
                frameworkVersion = "";
            }
            FinAppUnzippedInfo unzippedInfo = AppletStoreUtils.getUnzippedInfo(application, finStoreName, frameworkVersion, appId);
            if (unzippedInfo == null || !Intrinsics.areEqual(unzippedInfo.getAppVersion(), downloadedApplet.getVersion()) || !Intrinsics.areEqual(unzippedInfo.getAppType(), downloadedApplet.getAppletType()) || !Intrinsics.areEqual(unzippedInfo.getAppMd5(), downloadedApplet.getFileMd5())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Logs the paths of the archives that getOldAppletArchiveFiles returns, then hands that list
     * to deleteFiles; the list is null when any precondition there fails.
     */
    public final void deleteOldApplet(@Nullable FinApplet finApplet) {
        List<File> oldAppletArchiveFiles = getOldAppletArchiveFiles(finApplet);
        StringBuilder builder = new StringBuilder();
        builder.append("oldAppletArchiveFile : ");
        ArrayList<String> paths;
        if (oldAppletArchiveFiles != null) {
            paths = new ArrayList<>(oldAppletArchiveFiles.size());
            for (File file : oldAppletArchiveFiles) {
                paths.add(file.getAbsolutePath());
            }
        } else {
            paths = null;
        }
        builder.append(paths);
        FinAppTrace.d(TAG, builder.toString());
        BitmapUtils.deleteFiles(oldAppletArchiveFiles);
    }

    /**
     * The first call builds the client through clientDelegate; later calls return the same
     * instance.
     */
    private final OkHttpClient getClient() {
        Lazy delegate = this.clientDelegate;
        KProperty property = $$delegatedProperties[0];
        return (OkHttpClient) delegate.getValue();
    }

    /**
     * Same lazy pattern for the request manager that every download of this instance goes through.
     */
    private final FinRequestManager<File> getFinRequestManager() {
        Lazy delegate = this.finRequestManagerDelegate;
        KProperty property = $$delegatedProperties[1];
        return (FinRequestManager) delegate.getValue();
    }
}
