/*
 * Fetches the latest framework description from the store server and downloads its zip archive
 * when no local copy of that version with the expected MD5 exists. It then unzips the archive into
 * a directory for that version. The public getFrameworkSync entry runs every step on the calling
 * thread. It requests the framework info in plain or encrypted form, and a validating block calls
 * checkFrameworkUpdateSync, then downloadFrameworkSync, then unzipFramework, reporting progress
 * through the optional event callback. Downloads use a lazily built OkHttp client, and a
 * per-instance FinRequestManager receives their success and failure notices. Errors come back as a
 * FinResult holding an ApiError, and a catch-all surrounds the info request and everything after
 * it.
 */
package com.syvonix.lib.applet.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.webkit.URLUtil;

import com.syvonix.lib.applet.R;
import retrofit2.Call;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import com.syvonix.lib.applet.rest.api.RequestSigner;
import com.syvonix.lib.applet.rest.api.SignerProvider;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.DecryptInfo;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.request.FinRequest;
import com.syvonix.lib.applet.request.FinRequestManager;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HashUtils;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.StreamUtils;
import com.syvonix.lib.applet.utils.UnzipListener;
import com.syvonix.lib.applet.utils.ZipUtil;
import com.syvonix.xlog.XLogRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from two lazy helpers, instances hold only their constructor arguments. The fetch,
 * download and unzip methods do blocking network and disk work on the caller's thread.
 */
public final class FrameworkManagerSync {

    public static final Companion Companion = new Companion();
    private final Application application;
    private final FinAppConfig finAppConfig;
    private final FinStoreConfig finStoreConfig;
    /**
     * Optional. Every event emission in this class checks it for null first.
     */
    private final IFinAppletEventCallback finAppletEventCallback;
    /**
     * Built on the first download, so constructing this class creates no HTTP client.
     */
    private final Lazy<OkHttpClient> client$delegate;
    /**
     * One manager per instance. DownloadManagerFactory creates it when this Lazy is first read.
     */
    private final Lazy<FinRequestManager<File>> finRequestManager$delegate;

    /**
     * Receives the outcome of an unzip. unzipFramework passes no callback, so there only the
     * boolean result reports success.
     */
    public interface UnzipCallback {
        void onFailure();

        void onSuccess();
    }

    public FrameworkManagerSync(@NotNull Application application, @NotNull FinAppConfig finAppConfig, @NotNull FinStoreConfig finStoreConfig, @Nullable IFinAppletEventCallback finAppletEventCallback) {
        this.application = application;
        this.finAppConfig = finAppConfig;
        this.finStoreConfig = finStoreConfig;
        this.finAppletEventCallback = finAppletEventCallback;
        // Connect, read and write timeouts are all 100 seconds. The logging interceptor follows
        // the config's debug flag, and the builder also passes through the setCookieJar and
        // sslSocketCompat extensions.
        this.client$delegate = LazyKt.lazy(() -> {
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(100L, TimeUnit.SECONDS).readTimeout(100L, TimeUnit.SECONDS).writeTimeout(100L, TimeUnit.SECONDS);
            return OkHttpExtensionsKt.sslSocketCompat(OkHttpExtensionsKt.setCookieJar(OkHttpExtensionsKt.addHttpLoggingInterceptor$default(builder, this.finAppConfig.isDebugMode(), null, 2, null))).build();
        });
        this.finRequestManager$delegate = LazyKt.lazy(DownloadManagerFactory.INSTANCE);
    }

    private final OkHttpClient getClient() {
        return this.client$delegate.getValue();
    }

    private final FinRequestManager<File> getFinRequestManager() {
        return this.finRequestManager$delegate.getValue();
    }

    /**
     * Returns true when no local archive of the given version exists or its MD5 differs from the expected one.
     */
    public final boolean checkFrameworkUpdateSync(@NotNull String frameworkVersion, @NotNull String downMd5) {
        String frameworkArchivesPath = AppletStoreUtils.getFrameworkArchivesPath(this.application, this.finStoreConfig.getStoreName());
        File[] listFiles = new File(frameworkArchivesPath).listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read. That
        // case is treated like an empty directory, meaning a download is needed.
        boolean isEmpty = listFiles != null ? listFiles.length == 0 : true;
        if (isEmpty) {
            return true;
        }
        int length = listFiles.length;
        int i = 0;
        // The first file in listFiles order whose name matches the version decides the answer.
        // File.listFiles does not define that order, so when several sequences of one version
        // exist, any one of them may be the file checked. Example: framework-1.2.3-4.zip whose MD5
        // equals downMd5 returns false.
        while (i < length) {
            File file = listFiles[i];
            Companion companion = Companion;
            String name = file.getName();
            if (!companion.matchesFrameworkVersion(name, frameworkVersion)) {
                i++;
            } else if (!Intrinsics.areEqual(FileUtils.getMd5(file), downMd5)) {
                return true;
            } else {
                return false;
            }
        }
        // No archive of this version was found, so a download is needed.
        return true;
    }

    public final boolean unzipFramework(@NotNull FrameworkInfo frameworkInfo) {
        // Runs the unzip task on this thread without a callback. The result is true only when
        // ZipUtil.unzip returned true and nothing was thrown.
        return new FrameworkUnzipTask(this.application, this.finStoreConfig, frameworkInfo, null).execute();
    }

    /**
     * Unpacks the applet's id, version, sequence, type, gray-release flag, group id and framework
     * version, then delegates to the private overload. The group id is what gets sent as organId.
     */
    @SuppressLint({"CheckResult"})
    @NotNull
    public final FinResult<FrameworkInfo, ApiError> getFrameworkSync(@NotNull FinApplet finApplet, boolean needTransitionAppletState) {
        // Each nullable String field becomes an empty string, so the private overload never
        // receives null for these parameters. The sequence and gray flag pass through unchanged.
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
        int sequence = finApplet.getSequence();
        String appletType = finApplet.getAppletType();
        if (appletType == null) {
            appletType = "";
        }
        String type = appletType;
        boolean inGrayRelease = finApplet.getInGrayRelease();
        String groupId = finApplet.getGroupId();
        if (groupId == null) {
            groupId = "";
        }
        String organId = groupId;
        String frameworkVersion = finApplet.getFrameworkVersion();
        if (frameworkVersion == null) {
            frameworkVersion = "";
        }
        return getFrameworkSync(appletId, appletVersion, sequence, type, inGrayRelease, organId, frameworkVersion, needTransitionAppletState);
    }

    @NotNull
    public final String buildFrameworkArchiveFileName(@NotNull String frameworkVersion, @Nullable Integer frameworkSequence) {
        // For version 1.2.3, a null sequence gives framework-1.2.3.zip. Otherwise negative
        // sequences are clamped to 0: sequence 5 gives framework-1.2.3-5.zip and sequence -2 gives
        // framework-1.2.3-0.zip. The download path always passes a sequence, so it always writes
        // the second form.
        return frameworkSequence == null ? "framework-" + frameworkVersion + ".zip" : "framework-" + frameworkVersion + '-' + Math.max(frameworkSequence.intValue(), 0) + ".zip";
    }

    /**
     * Chooses one local archive and extracts it into the directory that getFrameworkDir returns
     * for the store name and framework version. Both paths are resolved once, in the constructor.
     */
    private static final class FrameworkUnzipTask {
        private final FrameworkInfo frameworkInfo;
        private final UnzipCallback unzipCallback;
        private final String frameworkPath;
        private final String frameworkArchivesPath;

        public FrameworkUnzipTask(@NotNull Context context, @NotNull FinStoreConfig finStoreConfig, @NotNull FrameworkInfo frameworkInfo, @Nullable UnzipCallback unzipCallback) {
            this.frameworkInfo = frameworkInfo;
            this.unzipCallback = unzipCallback;
            File frameworkDir = AppletStoreUtils.getFrameworkDir(context, finStoreConfig.getStoreName(), this.frameworkInfo.getVersion());
            this.frameworkPath = frameworkDir.getAbsolutePath();
            this.frameworkArchivesPath = AppletStoreUtils.getFrameworkArchivesPath(context, finStoreConfig.getStoreName());
        }

        /**
         * Returns false when the archives directory is missing, empty or unlistable, or when
         * unzipping throws. Otherwise it returns ZipUtil.unzip's own result.
         */
        public final boolean execute() {
            File archivesDir = new File(this.frameworkArchivesPath);
            File archive = null;
            if (archivesDir.exists()) {
                File[] listFiles = archivesDir.listFiles();
                if (listFiles != null && listFiles.length != 0) {
                    String version = this.frameworkInfo.getVersion();
                    // With a blank version no name lookup is done, and the first listed file is
                    // used.
                    if (StringsKt.isBlank(version)) {
                        archive = listFiles[0];
                    } else {
                        int length = listFiles.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            File file = listFiles[i];
                            String name = file.getName();
                            Companion companion = FrameworkManagerSync.Companion;
                            if (companion.matchesFrameworkVersion(name, version)) {
                                archive = file;
                                break;
                            }
                            i++;
                        }
                    }
                    // Fall back to the first archive when none matches the requested version
                    if (archive == null) {
                        archive = listFiles[0];
                    }
                }
            }
            if (archive == null) {
                return false;
            }
            FinAppTrace.d("FrameworkManagerSync", "");
            try {
                // The third argument is computed from a fixed prefix and frameworkInfo's version,
                // not from the chosen archive's name. The listener only logs, and it forwards to
                // unzipCallback when one was given.
                return ZipUtil.unzip(archive.getAbsolutePath(), this.frameworkPath, HashUtils.hash("miniprogram" + this.frameworkInfo.getVersion()), (String) null, new UnzipListener() {
                    @Override
                    public void onFailure(@Nullable String message) {
                        FinAppTrace.d("FrameworkManagerSync", "onFailure : " + message);
                        UnzipCallback callback = unzipCallback;
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onStarted() {
                        FinAppTrace.d("FrameworkManagerSync", "onStarted");
                    }

                    @Override
                    public void onSuccess() {
                        FinAppTrace.d("FrameworkManagerSync", "onSuccess");
                        UnzipCallback callback = unzipCallback;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            } catch (Throwable t) {
                return false;
            }
        }
    }

    /**
     * Performs the info request on this thread and turns each outcome into a FinResult. An HTTP
     * error becomes the parsed error body carrying its status code. A thrown exception becomes an
     * ApiError holding the localized message. A received info object goes through onFrameworkInfo.
     * Events fire as get_framework_info_start, then get_framework_info_done, then the download and
     * unzip events.
     */
    private final FinResult<FrameworkInfo, ApiError> getFrameworkSync(final String appletId, final String appletVersion, final int appletSequence, final String appletType, final boolean isGrayVersion, final String organId, String frameworkVersion, final boolean needTransitionAppletState) {
        // Validates a received info object and brings the local archive in line with it. When
        // checkFrameworkUpdateSync reports no update is needed, the info is returned as success
        // and no unzip runs, leaving the existing extraction as it is.
        Function1<FrameworkInfo, FinResult<FrameworkInfo, ApiError>> onFrameworkInfo = new Function1<FrameworkInfo, FinResult<FrameworkInfo, ApiError>>() {
            @Override
            @NotNull
            public FinResult<FrameworkInfo, ApiError> invoke(@Nullable FrameworkInfo frameworkInfo) {
                FinResult<FrameworkInfo, ApiError> finResult;
                String version = frameworkInfo != null ? frameworkInfo.getVersion() : null;
                // A null info object also ends here, because version is null in that case.
                if (version == null || StringsKt.isBlank(version)) {
                    return new FinResult<>(null, new ApiError("基础库版本号无效", "基础库版本号无效"));
                }
                String downUrl = frameworkInfo.getDownUrl();
                if (StringsKt.isBlank(downUrl)) {
                    return new FinResult<>(null, new ApiError("基础库下载地址无效", "基础库下载地址无效"));
                }
                if (checkFrameworkUpdateSync(version, frameworkInfo.getDownMd5())) {
                    String url;
                    // A relative path is joined to getApiServer() by plain concatenation, with no
                    // slash added between them.
                    if (URLUtil.isNetworkUrl(downUrl)) {
                        url = downUrl;
                    } else {
                        url = finStoreConfig.getApiServer() + downUrl;
                    }
                    String frameworkArchivesPath = AppletStoreUtils.getFrameworkArchivesPath(application, finStoreConfig.getStoreName());
                    if (finAppletEventCallback != null) {
                        finAppletEventCallback.onAppletEvent("download_framework_start", needTransitionAppletState);
                    }
                    String downMd5 = frameworkInfo.getDownMd5();
                    int sequence = frameworkInfo.getSequence();
                    // Blocks until the archive is written and its MD5 checked. A failure returns
                    // before the done event and before any unzip.
                    FinResult<File, ApiError> downloadResult = downloadFrameworkSync(url, downMd5, version, sequence, frameworkArchivesPath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId);
                    if (downloadResult.isFailure()) {
                        return new FinResult<>(null, downloadResult.getError());
                    }
                    if (finAppletEventCallback != null) {
                        finAppletEventCallback.onAppletEvent("download_framework_done", needTransitionAppletState);
                    }
                    if (finAppletEventCallback != null) {
                        finAppletEventCallback.onAppletEvent("unzip_framework_start", needTransitionAppletState);
                    }
                    // Unzip runs only after a fresh download. unzip_framework_done fires only on
                    // success, and a failed unzip leaves the downloaded archive on disk.
                    if (unzipFramework(frameworkInfo)) {
                        if (finAppletEventCallback != null) {
                            finAppletEventCallback.onAppletEvent("unzip_framework_done", needTransitionAppletState);
                        }
                        finResult = new FinResult<>(frameworkInfo, null);
                    } else {
                        finResult = new FinResult<>(null, new ApiError("", ""));
                    }
                } else {
                    finResult = new FinResult<>(frameworkInfo, null);
                }
                return finResult;
            }
        };
        // The server echoes this id inside the encrypted payload; a mismatch rejects the response
        String uuid = UUID.randomUUID().toString();
        IFinAppletEventCallback eventCallback = this.finAppletEventCallback;
        if (eventCallback != null) {
            eventCallback.onAppletEvent("get_framework_info_start", needTransitionAppletState);
        }
        FinResult<FrameworkInfo, ApiError> finResult;
        try {
            // The two branches differ in signer and response shape. The encrypted branch accepts
            // data only when the decrypted uuid matches, while the plain branch needs only a
            // non-null data object.
            if (this.finStoreConfig.getEncryptServerData()) {
                RequestSigner signer = SignerProvider.getEncryptedSigner();
                // The whole store config is serialized to JSON and handed to the signer call.
                String json = CommonKt.getGSon().toJson(this.finStoreConfig);
                Call<ApiResponse<EncryptInfo<FrameworkInfo>>> call = RequestSigner.DefaultImpls.getLatestBasicPackEncrypted(signer, json, "", organId, null, "2.37.3", 0L, uuid, null, 168, null);
                XLogRecorder.logRequest(call, appletId);
                // Synchronous Retrofit call. It throws IOException on network failure, which the
                // outer catch handles.
                retrofit2.Response<?> response = call.execute();
                String url = call.request().url().toString();
                XLogRecorder.logResponse(response, appletId, url);
                ApiResponse apiResponse = (ApiResponse) response.body();
                // The done event fires as soon as a body arrives, before decryption and the uuid
                // check, so it can precede an error result.
                if (response.isSuccessful() && apiResponse != null) {
                    IFinAppletEventCallback doneCallback = this.finAppletEventCallback;
                    if (doneCallback != null) {
                        doneCallback.onAppletEvent("get_framework_info_done", needTransitionAppletState);
                    }
                    EncryptInfo encryptInfo = (EncryptInfo) apiResponse.getData();
                    // Decrypts with the store's SDK secret into a DecryptInfo carrying the payload
                    // and the echoed uuid. A null data field skips decryption entirely.
                    DecryptInfo decryptInfo = encryptInfo != null ? encryptInfo.decryptInfo(this.finStoreConfig.getSdkSecret(), FrameworkInfo.class) : null;
                    // A missing DecryptInfo compares null against the fresh uuid and takes the
                    // error branch, so getData() runs only after a match.
                    if (Intrinsics.areEqual(decryptInfo != null ? decryptInfo.getUuid() : null, uuid)) {
                        finResult = onFrameworkInfo.invoke((FrameworkInfo) decryptInfo.getData());
                    } else {
                        finResult = new FinResult<>(null, new ApiError("", ""));
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();
                    // The error body is read as JSON into ApiError and then stamped with the HTTP
                    // status. The access event records the fixed latest-basic-pack path rather
                    // than the request URL that was actually used.
                    ApiError apiError = CommonKt.getGSon().fromJson(errorBody != null ? errorBody.string() : null, ApiError.class);
                    apiError.setHttpStatusCode(response.code());
                    recordAccessExceptionEvent(appletId, appletVersion, appletSequence, appletType, isGrayVersion, frameworkVersion, organId, this.finStoreConfig.getApiServer() + "runtime/latest-basic-pack", apiError.getError());
                    finResult = new FinResult<>(null, apiError);
                }
            } else {
                RequestSigner signer = SignerProvider.getSigner();
                String json = CommonKt.getGSon().toJson(this.finStoreConfig);
                Call<ApiResponse<FrameworkInfo>> call = RequestSigner.DefaultImpls.getLatestBasicPack(signer, json, "", organId, null, "2.37.3", 0L, null, null, 232, null);
                XLogRecorder.logRequest(call, appletId);
                retrofit2.Response<?> response = call.execute();
                String url = call.request().url().toString();
                XLogRecorder.logResponse(response, appletId, url);
                // Unlike the encrypted branch, this done event waits until a non-null data object
                // is present.
                if (response.isSuccessful()) {
                    ApiResponse apiResponse = (ApiResponse) response.body();
                    FrameworkInfo frameworkInfo = apiResponse != null ? (FrameworkInfo) apiResponse.getData() : null;
                    if (frameworkInfo != null) {
                        IFinAppletEventCallback doneCallback = this.finAppletEventCallback;
                        if (doneCallback != null) {
                            doneCallback.onAppletEvent("get_framework_info_done", needTransitionAppletState);
                        }
                        finResult = onFrameworkInfo.invoke(frameworkInfo);
                    } else {
                        finResult = new FinResult<>(null, new ApiError("", ""));
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();
                    ApiError apiError = CommonKt.getGSon().fromJson(errorBody != null ? errorBody.string() : null, ApiError.class);
                    apiError.setHttpStatusCode(response.code());
                    recordAccessExceptionEvent(appletId, appletVersion, appletSequence, appletType, isGrayVersion, frameworkVersion, organId, this.finStoreConfig.getApiServer() + "runtime/latest-basic-pack", apiError.getError());
                    finResult = new FinResult<>(null, apiError);
                }
            }
        } catch (Throwable th) {
            // Catches anything thrown by the request, decryption or onFrameworkInfo, including its
            // download and unzip. The access event gets the raw message, while the result puts the
            // localized message in both ApiError fields.
            String url = this.finStoreConfig.getApiServer() + "runtime/latest-basic-pack";
            String message = th.getMessage();
            recordAccessExceptionEvent(appletId, appletVersion, appletSequence, appletType, isGrayVersion, frameworkVersion, organId, url, message != null ? message : "");
            String localizedMessage = th.getLocalizedMessage();
            if (localizedMessage == null) {
                localizedMessage = "";
            }
            String error = localizedMessage;
            String localizedMessage2 = th.getLocalizedMessage();
            if (localizedMessage2 == null) {
                localizedMessage2 = "";
            }
            finResult = new FinResult<>(null, new ApiError(error, localizedMessage2));
        }
        return finResult;
    }

    /**
     * Wraps the real download in a FinRequest handed to the request manager, then reads whatever
     * the inner call stored. If the block has not run by the time requestWithoutDuplicate returns,
     * result is still null and the caller receives an error instead of a file.
     */
    private final FinResult<File, ApiError> downloadFrameworkSync(final String url, final String downMd5, final String frameworkVersion, final int frameworkSequence, final String archivePath, final String appletId, final String appletVersion, final int appletSequence, final String appletType, final boolean isGrayVersion, final String organId) {
        FinAppTrace.d("FrameworkManagerSync", "downloadFrameworkSync");
        if (StringsKt.isBlank(url)) {
            return new FinResult<>(null, new ApiError("基础库下载地址无效", "基础库下载地址无效"));
        }
        // The request carries the store's SDK key, fingerprint and crypt type through
        // addCommonHeaders, plus an organId header.
        Request request = OkHttpExtensionsKt.addCommonHeaders(new Request.Builder(), this.finStoreConfig.getSdkKey(), this.finStoreConfig.getFingerprint(), this.finStoreConfig.getCryptType()).addHeader("organId", organId).url(url).build();
        final FinRequest<File> finRequest = new FinRequest<>(url, request, null, 4, null);
        // The anonymous block cannot assign a local variable, so the inner result travels through
        // this holder.
        final Ref.ObjectRef<FinResult<File, ApiError>> result = new Ref.ObjectRef<>();
        getFinRequestManager().requestWithoutDuplicate(finRequest, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                result.element = downloadFrameworkSync(url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, finRequest);
                return Unit.INSTANCE;
            }
        });
        FinResult<File, ApiError> finResult = result.element;
        if (finResult == null) {
            finResult = new FinResult<>(null, new ApiError("Null file of downloadFrameworkSync", ""));
        }
        return finResult;
    }

    /**
     * Performs one HTTP download and reports the outcome twice: to the request manager as success
     * or as a coded failure, and to the caller as a FinResult. The failure codes are -5 for a
     * non-200 status, -3 when the body could not be written, -4 for an MD5 mismatch and -6 for any
     * other exception.
     */
    private final FinResult<File, ApiError> downloadFrameworkSync(String url, String downMd5, String frameworkVersion, int frameworkSequence, String archivePath, String appletId, String appletVersion, int appletSequence, String appletType, boolean isGrayVersion, String organId, FinRequest<File> finRequest) {
        try {
            XLogRecorder.logDownloadStart(appletId, url);
            Response response = getClient().newCall(finRequest.getRequest()).execute();
            // Only status 200 counts as success. Any other status, including other 2xx codes, is
            // reported as a download failure.
            if (response.code() != 200) {
                String message = response.message();
                if (message == null) {
                    message = "";
                }
                XLogRecorder.logDownloadResult(false, appletId, url, null, message);
                FinAppTrace.d("FrameworkManagerSync", message);
                onDownloadFrameworkFailed(-5, "基础库下载失败，" + message, url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, finRequest);
                recordAccessExceptionEvent(appletId, appletVersion, appletSequence, appletType, isGrayVersion, frameworkVersion, organId, url, message);
                // The reason phrase is plain text, not an error object
                ApiError apiError = ApiError.Companion.withError("基础库下载失败，" + message);
                apiError.setHttpStatusCode(response.code());
                return new FinResult<>(null, apiError);
            }
            // This creates the directory derived from the store name, while the file is written
            // under archivePath. getFrameworkSync passes that same archives path, so in practice
            // the two are the same directory.
            File archivesDir = new File(AppletStoreUtils.getFrameworkArchivesPath(this.application, this.finStoreConfig.getStoreName()));
            if (!archivesDir.exists()) {
                try {
                    archivesDir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Always uses the sequence form, such as framework-1.2.3-5.zip. A new sequence
            // therefore gets its own file, while the same version and sequence reuse the name.
            String filePath = buildArchiveFilePath(archivePath, buildFrameworkArchiveFileName(frameworkVersion, Integer.valueOf(frameworkSequence)));
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            File file = null;
            try {
                ResponseBody body = response.body();
                inputStream = body.byteStream();
                file = new File(filePath);
                outputStream = new FileOutputStream(file);
                // Copies in 4096-byte chunks until read returns -1. FileOutputStream truncates any
                // existing file of the same name before writing.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                XLogRecorder.logDownloadResult(false, appletId, url, file != null ? file.getName() : null, e.getLocalizedMessage());
                if (file != null) {
                    file.delete();
                }
                file = null;
            } finally {
                // Both streams are closed on the success and failure paths alike.
                StreamUtils.closeQuietly(inputStream, outputStream);
            }
            if (file == null) {
                onDownloadFrameworkFailed(-3, "基础库下载失败，基础库文件不存在", url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, finRequest);
                ApiError error = new ApiError("基础库下载失败，基础库文件不存在", "基础库下载失败，基础库文件不存在");
                return new FinResult<>(null, error);
            }
            // An empty expected MD5 skips verification. A mismatch returns an error but leaves the
            // written file on disk.
            if (downMd5.length() > 0 && !Intrinsics.areEqual(FileUtils.getMd5(file), downMd5)) {
                XLogRecorder.logDownloadResult(false, appletId, url, file.getName(), "");
                onDownloadFrameworkFailed(-4, "", url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, finRequest);
                return new FinResult<>(null, new ApiError("", ""));
            }
            XLogRecorder.logDownloadResult(true, appletId, url, file.getName(), null);
            onDownloadFrameworkSuccess(finRequest, file);
            return new FinResult<>(file, null);
        } catch (Exception e) {
            e.printStackTrace();
            String localizedMessage = e.getLocalizedMessage();
            XLogRecorder.logDownloadResult(false, appletId, url, null, localizedMessage);
            FinAppTrace.d("FrameworkManagerSync", localizedMessage);
            onDownloadFrameworkFailed(-6, "基础库下载失败，" + localizedMessage, url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, finRequest);
            String string = this.application.getString(R.string.fin_applet_launch_title_net_exception);
            return new FinResult<>(null, ApiError.Companion.withError(string));
        }
    }

    private final void onDownloadFrameworkSuccess(FinRequest<File> finRequest, File file) {
        getFinRequestManager().onRequestWithoutDuplicateSuccess(finRequest, file, 10L);
    }

    /**
     * Passes the failure code and message to the manager. The block it supplies repeats the
     * single-request download for whatever FinRequest it receives, reusing every other argument
     * from this attempt.
     */
    private final void onDownloadFrameworkFailed(int code, String error, final String url, final String downMd5, final String frameworkVersion, final int frameworkSequence, final String archivePath, final String appletId, final String appletVersion, final int appletSequence, final String appletType, final boolean isGrayVersion, final String organId, FinRequest<File> finRequest) {
        // The manager hands the next pending request back to be downloaded again
        getFinRequestManager().onRequestWithoutDuplicateFailure(code, error, finRequest, new Function1<FinRequest<File>, Unit>() {
            @Override
            public Unit invoke(@NotNull FinRequest<File> nextFinRequest) {
                downloadFrameworkSync(url, downMd5, frameworkVersion, frameworkSequence, archivePath, appletId, appletVersion, appletSequence, appletType, isGrayVersion, organId, nextFinRequest);
                return Unit.INSTANCE;
            }
        });
    }

    @NotNull
    public final String buildArchiveFilePath(@NotNull String archivePath, @NotNull String archiveFileName) {
        // Joins the two parts with a forward slash: archivePath /data/x and name
        // framework-1.2.3-5.zip give /data/x/framework-1.2.3-5.zip.
        return archivePath + '/' + archiveFileName;
    }

    private final void recordAccessExceptionEvent(String appletId, String appletVersion, int appletSequence, String appletType, boolean isGrayVersion, String frameworkVersion, String organId, String url, String desc) {
        // Only applets of type release are reported, and other types return without recording. The
        // timestamp is taken at the moment of recording.
        if (Intrinsics.areEqual(appletType, "release")) {
            CommonKt.getEventRecorder().recordAccessExceptionEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, this.finStoreConfig.getApiServer(), url, desc, System.currentTimeMillis());
        }
    }

    private static final class Companion {
        private Companion() {
        }

        /**
         * Matches both "framework-&lt;version&gt;.zip" and "framework-&lt;version&gt;-&lt;sequence&gt;.zip".
         */
        public final boolean matchesFrameworkVersion(@NotNull String fileName, @NotNull String frameworkVersion) {
            // Anything after the last dash is ignored, so framework-1.2.3-7.zip matches version
            // 1.2.3. A name with no dash is compared whole by the second test, so it can only
            // match through the first.
            if (Intrinsics.areEqual(fileName, "framework-" + frameworkVersion + ".zip") || Intrinsics.areEqual(StringsKt.substringBeforeLast(fileName, "-", fileName), "framework-" + frameworkVersion)) {
                return true;
            }
            return false;
        }
    }
}
