/*
 * Fetches applet metadata from the store API and turns it into a FinApplet. getAppletInfo looks up
 * by code id. getGrayAppletVersion and getAppletInfoSync choose between a review-version lookup
 * and a gray-release lookup. Each request is encrypted or plain depending on
 * storeConfig.getEncryptServerData(), and is signed with the sdk secret and crypt type. Async
 * requests are enqueued with AppletInfoCallback or EncryptedAppletInfoCallback, whose handlers run
 * later. The sync variant runs call.execute() on the calling thread inside handleResponse or
 * handleEncryptedResponse. Every path delivers a FinApplet to onSuccess or an ApiError to onError.
 * Failures are also passed to recordAccessExceptionEvent, which keeps only "release" applets.
 */
package com.syvonix.lib.applet.appinfo;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinStoreConfig;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.filestore.StoreManager;
import com.syvonix.lib.applet.display.NumberUtils;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.modules.common.DeviceManager;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.ApiResponse;
import com.syvonix.lib.applet.rest.model.AppletInfoReq;
import com.syvonix.lib.applet.rest.model.AppletInfoReqConf;
import com.syvonix.lib.applet.rest.model.AppletInfoReqExt;
import com.syvonix.lib.applet.rest.model.AppletInfoVersionReq;
import com.syvonix.lib.applet.rest.model.DecryptInfo;
import com.syvonix.lib.applet.rest.model.EncryptInfo;
import com.syvonix.lib.applet.rest.model.Exp;
import com.syvonix.lib.applet.rest.model.FinStoreApp;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq;
import com.syvonix.lib.applet.sign.api.ApiCallFactories;
import com.syvonix.lib.applet.sign.api.ApiCallFactory;
import com.syvonix.lib.applet.display.MainHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.UUID;

/**
 * 小程序信息同步管理类
 */
public final class FinAppInfoManager {

    /**
     * Source of string resources for error messages and the context for DeviceManager and
     * StoreManager.
     */
    private final Application application;
    private final FinAppConfig appConfig;
    /**
     * Supplies the api server, sdk secret, crypt type and the encryption switch; it is also
     * serialized to JSON and passed with every call.
     */
    private final FinStoreConfig storeConfig;
    /**
     * kotlin.LazyKt.lazy defaults to synchronized initialization, so DeviceManager is asked for
     * the id once, on the first getDeviceId call, even across threads.
     */
    private final Lazy<String> deviceIdLazy = LazyKt.lazy(new Function0<String>() {
        @NotNull
        @Override
        public String invoke() {
            return new DeviceManager(application).getDeviceId();
        }
    });

    static {
        // Runs once when the class loads; the instance it builds is not stored.
        new Companion(null);
    }

    public FinAppInfoManager(@NotNull Application application,
                             @NotNull FinAppConfig finAppConfig,
                             @NotNull FinStoreConfig finStoreConfig) {
        this.application = application;
        this.appConfig = finAppConfig;
        this.storeConfig = finStoreConfig;
    }

    /**
     * Static accessors let AppletInfoCallback, EncryptedAppletInfoCallback and their handlers read
     * the private application, store config and store manager.
     */
    public static final Application access$getApplication$p(FinAppInfoManager $this) {
        return $this.application;
    }

    public static final FinStoreConfig access$getFinStoreConfig$p(FinAppInfoManager $this) {
        return $this.storeConfig;
    }

    public static final StoreManager access$getStoreManager(FinAppInfoManager $this) {
        return $this.getStoreManager();
    }

    /**
     * Looked up through StoreManager.Companion.getInstance on each call rather than cached in a
     * field.
     */
    private StoreManager getStoreManager() {
        return StoreManager.Companion.getInstance(application);
    }

    /**
     * Async lookup by code id. The request carries an empty conf list and a single "userId"
     * extension, and both branches report under the "runtime/gray-release/app" path with a null
     * sequence.
     */
    public void getAppletInfo(@NotNull String codeId,
                              @NotNull String appType,
                              @NotNull String mopQrCodeSign,
                              @Nullable FinApplet finApplet,
                              @NotNull Function1<? super FinApplet, Unit> onSuccess,
                              @NotNull Function1<? super ApiError, Unit> onError) {
        // Only the encrypted branch attaches this uuid to the request; its response handler
        // rejects any decrypted payload whose uuid differs.
        String uuid = UUID.randomUUID().toString();
        if (storeConfig.getEncryptServerData()) {
            ApiCallFactory apiCallFactory = ApiCallFactories.encrypted();
            String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
            // Null when the caller has no cached applet, so the server gets no previous hashcode
            // to compare against.
            String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
            String apiUrl = storeConfig.getApiServer();
            List<AppletInfoReqConf> confList = CollectionsKt.emptyList();
            List<AppletInfoReqExt> extDataList = CollectionsKt.listOf(new AppletInfoReqExt("userId", appConfig.getUserId()));
            AppletInfoReq appletInfoReq = new AppletInfoReq(apiUrl, codeId, confList, extDataList, appType);
            appletInfoReq.setUuid(uuid);
            appletInfoReq.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
            // Signed call that returns an EncryptInfo wrapper; codeId is later reported as the
            // appId of any access-exception event.
            Call<ApiResponse<EncryptInfo<FinStoreApp>>> call = apiCallFactory.signedAppletInfoCall(
                    finStoreConfig, latestHashcode, mopQrCodeSign, appletInfoReq);
            // Sequence is null here, so a recorded event carries the value orDefault gives for
            // null, -1.
            enqueueEncryptedCall(codeId, appType, null, finApplet, "runtime/gray-release/app", call, uuid, onSuccess, onError);
        } else {
            ApiCallFactory apiCallFactory = ApiCallFactories.plain();
            String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
            String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
            String apiUrl = storeConfig.getApiServer();
            List<AppletInfoReqConf> confList = CollectionsKt.emptyList();
            List<AppletInfoReqExt> extDataList = CollectionsKt.listOf(new AppletInfoReqExt("userId", appConfig.getUserId()));
            AppletInfoReq appletInfoReq = new AppletInfoReq(apiUrl, codeId, confList, extDataList, appType);
            appletInfoReq.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
            // Plain call returning FinStoreApp directly; the request is signed in both branches,
            // only the response format differs.
            Call<ApiResponse<FinStoreApp>> call = apiCallFactory.appletInfoCall(
                    finStoreConfig, latestHashcode, mopQrCodeSign, appletInfoReq);
            enqueueCall(codeId, appType, null, finApplet, "runtime/gray-release/app", call, onSuccess, onError);
        }
    }

    /**
     * Seeds the shared refs and enqueues; the callback and its handler later overwrite urlRef with
     * the real URL on a non-2xx response and set descRef on any failure.
     */
    @SuppressLint("CheckResult")
    private void enqueueEncryptedCall(final String appId,
                                      final String appType,
                                      final Integer sequence,
                                      final FinApplet finApplet,
                                      String path,
                                      final Call<ApiResponse<EncryptInfo<FinStoreApp>>> call,
                                      final String uuid,
                                      final Function1<? super FinApplet, Unit> onSuccess,
                                      final Function1<? super ApiError, Unit> onError) {
        Ref.ObjectRef<String> urlRef = new Ref.ObjectRef<>();
        // Example: path "runtime/app/app1/3" makes the placeholder the api server string followed
        // by that path; onFailure records this placeholder unchanged.
        urlRef.element = storeConfig.getApiServer() + path;
        // Left null until a failure writes the error text.
        Ref.ObjectRef<String> descRef = new Ref.ObjectRef<>();

        call.enqueue(new EncryptedAppletInfoCallback(this, uuid, appType, onError, finApplet, onSuccess, urlRef, descRef, appId, sequence));
    }

    /**
     * Plain counterpart of enqueueEncryptedCall, with the same ref seeding and the same reporting
     * rules.
     */
    private void enqueueCall(String appId, String appType, Integer sequence, FinApplet finApplet, String path, Call<ApiResponse<FinStoreApp>> call, Function1<? super FinApplet, Unit> onSuccess, Function1<? super ApiError, Unit> onError) {
        Ref.ObjectRef<String> urlRef = new Ref.ObjectRef<>();
        urlRef.element = storeConfig.getApiServer() + path;
        Ref.ObjectRef<String> descRef = new Ref.ObjectRef<>();

        call.enqueue(
                new AppletInfoCallback(
                        this,
                        appType,
                        finApplet,
                        onSuccess,
                        onError,
                        urlRef,
                        descRef,
                        appId,
                        sequence
                )
        );
    }

    /**
     * Async lookup of a specific or gray-release version. The lookup is a review-version lookup
     * only when appType is "review" and sequence is not 0. Example: ("review", 3) fetches version
     * 3, while ("review", 0) or ("release", 3) takes the gray-release path.
     */
    public void getGrayAppletVersion(@NotNull final String appId,
                                     @NotNull final String appType,
                                     @Nullable final Integer sequence,
                                     @Nullable final FinApplet finApplet,
                                     @Nullable List<GrayAppletVersionConfig> grayAppletVersionConfigs,
                                     @NotNull Function1<? super FinApplet, Unit> onSuccess,
                                     @NotNull Function1<? super ApiError, Unit> onError) {
        String uuid = UUID.randomUUID().toString();
        // NumberUtils.isEqual decides the sequence test, so this branch depends on how it treats a
        // null sequence.
        if (Intrinsics.areEqual(appType, "review") && !NumberUtils.isEqual(sequence, 0)) {
            if (storeConfig.getEncryptServerData()) {
                // Example: appId "app1" with sequence 3 gives "runtime/app/app1/3", which is only
                // used for the urlRef placeholder.
                String path = "runtime/app/" + appId + "/" + sequence;
                ApiCallFactory apiCallFactory = ApiCallFactories.encrypted();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                // The version request carries the user id instead of a hashcode; no latestHashcode
                // is sent on the review path.
                AppletInfoVersionReq appletInfoVersionReq = new AppletInfoVersionReq(appId, sequence, appConfig.getUserId());
                appletInfoVersionReq.setUuid(uuid);
                appletInfoVersionReq.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<EncryptInfo<FinStoreApp>>> call = apiCallFactory.versionCall(finStoreConfig, appletInfoVersionReq);
                enqueueEncryptedCall(appId, appType, sequence, finApplet, path, call, uuid, onSuccess, onError);
            } else {
                String path = "runtime/app/" + appId + "/" + sequence;
                ApiCallFactory apiCallFactory = ApiCallFactories.plain();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                // The plain review call is built through the factory's defaulted reviewCall, so no
                // uuid or signature is attached here.
                Call<ApiResponse<FinStoreApp>> call = ApiCallFactory.DefaultImpls.reviewCall$default(apiCallFactory, finStoreConfig, appId, sequence, 0L, null, null, 56, null);
                enqueueCall(appId, appType, sequence, finApplet, path, call, onSuccess, onError);
            }
        } else {
            if (storeConfig.getEncryptServerData()) {
                ApiCallFactory apiCallFactory = ApiCallFactories.encrypted();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                // Triggers the lazy device-id lookup on first use; the id travels with the
                // gray-release call.
                String localDeviceId = getDeviceId();
                String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
                // A null config list is sent as an empty list, never as null.
                List<GrayAppletVersionConfig> configList = grayAppletVersionConfigs != null ? grayAppletVersionConfigs : CollectionsKt.<GrayAppletVersionConfig>emptyList();
                Exp exp = new Exp();
                GrayAppletVersionReq appletInfoVersionReq1 = new GrayAppletVersionReq(
                        appId,
                        configList,
                        exp
                );
                appletInfoVersionReq1.setUuid(uuid);
                // The encrypted gray request is signed with generateSignV2, whereas the plain one
                // below uses generateSign.
                appletInfoVersionReq1.generateSignV2(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<EncryptInfo<FinStoreApp>>> call = apiCallFactory.grayVersionCall(finStoreConfig, localDeviceId, latestHashcode, appletInfoVersionReq1);
                // Even for a review app type this branch reports under the gray-release path,
                // because sequence 0 routes here.
                enqueueEncryptedCall(appId, appType, sequence, finApplet, "runtime/gray-release/app", call, uuid, onSuccess, onError);
            } else {
                ApiCallFactory apiCallFactory = ApiCallFactories.plain();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                String localDeviceId = getDeviceId();
                String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
                List<GrayAppletVersionConfig> configList = grayAppletVersionConfigs != null ? grayAppletVersionConfigs : CollectionsKt.<GrayAppletVersionConfig>emptyList();
                Exp exp = new Exp();
                GrayAppletVersionReq appletInfoVersionReq1 = new GrayAppletVersionReq(
                        appId,
                        configList,
                        exp
                );
                // No uuid is set on the plain gray request, since nothing in the plain response is
                // checked against one.
                appletInfoVersionReq1.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<FinStoreApp>> call = apiCallFactory.signedGrayVersionCall(finStoreConfig, localDeviceId, latestHashcode, appletInfoVersionReq1);
                enqueueCall(appId, appType, sequence, finApplet, "runtime/gray-release/app", call, onSuccess, onError);
            }
        }
    }

    /**
     * Blocks on first use while DeviceManager computes the id; later calls return the cached
     * value.
     */
    private String getDeviceId() {
        return deviceIdLazy.getValue();
    }

    /**
     * Blocking form of getGrayAppletVersion with the same branch rules. The calls run through
     * execute() on the calling thread, and the result is read only after the callbacks have run.
     */
    @NotNull
    public FinResult<FinApplet, ApiError> getAppletInfoSync(@NotNull final String appId,
                                                            @NotNull final String appType,
                                                            @Nullable final Integer sequence,
                                                            @Nullable final FinApplet finApplet,
                                                            @Nullable List<GrayAppletVersionConfig> grayAppletVersionConfigs) {
        String uuid = UUID.randomUUID().toString();
        // Each ref is filled by its setter callback during the synchronous request and read back
        // at the end.
        final Ref.ObjectRef<FinApplet> finAppletRef = new Ref.ObjectRef<>();
        finAppletRef.element = null;
        final Ref.ObjectRef<ApiError> errorRef = new Ref.ObjectRef<>();
        errorRef.element = null;

        Function1<FinApplet, Unit> onSuccess = new FinAppletSetter(finAppletRef);
        Function1<ApiError, Unit> onError = new ApiErrorSetter(errorRef);

        // Same review-versus-gray rule as getGrayAppletVersion: "review" with a non-zero sequence
        // fetches that exact version.
        if (Intrinsics.areEqual(appType, "review") && !NumberUtils.isEqual(sequence, 0)) {
            if (storeConfig.getEncryptServerData()) {
                String path = "runtime/app/" + appId + "/" + sequence;
                ApiCallFactory apiCallFactory = ApiCallFactories.encrypted();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                AppletInfoVersionReq appletInfoVersionReq = new AppletInfoVersionReq(appId, sequence, appConfig.getUserId());
                appletInfoVersionReq.setUuid(uuid);
                appletInfoVersionReq.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<EncryptInfo<FinStoreApp>>> call = apiCallFactory.versionCall(finStoreConfig, appletInfoVersionReq);
                // Runs the encrypted call to completion before returning, so errorRef or
                // finAppletRef is already written when control gets back here.
                handleEncryptedResponse(appId, appType, sequence, finApplet, path, call, uuid, onSuccess, onError);
            } else {
                String path = "runtime/app/" + appId + "/" + sequence;
                ApiCallFactory apiCallFactory = ApiCallFactories.plain();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                Call<ApiResponse<FinStoreApp>> call = ApiCallFactory.DefaultImpls.reviewCall$default(apiCallFactory, finStoreConfig, appId, sequence, 0L, null, null, 56, null);
                handleResponse(appId, appType, sequence, finApplet, path, call, onSuccess, onError);
            }
        } else {
            if (storeConfig.getEncryptServerData()) {
                ApiCallFactory apiCallFactory = ApiCallFactories.encrypted();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                String localDeviceId = getDeviceId();
                String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
                List<GrayAppletVersionConfig> configList = grayAppletVersionConfigs != null ? grayAppletVersionConfigs : CollectionsKt.<GrayAppletVersionConfig>emptyList();
                Exp exp = new Exp();
                GrayAppletVersionReq appletInfoVersionReq1 = new GrayAppletVersionReq(
                        appId,
                        configList,
                        exp
                );
                appletInfoVersionReq1.setUuid(uuid);
                // Uses generateSignV2 for encrypted gray requests, matching the async path.
                appletInfoVersionReq1.generateSignV2(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<EncryptInfo<FinStoreApp>>> call = apiCallFactory.grayVersionCall(finStoreConfig, localDeviceId, latestHashcode, appletInfoVersionReq1);
                handleEncryptedResponse(appId, appType, sequence, finApplet, "runtime/gray-release/app", call, uuid, onSuccess, onError);
            } else {
                ApiCallFactory apiCallFactory = ApiCallFactories.plain();
                String finStoreConfig = CommonKt.getGSon().toJson(storeConfig);
                String localDeviceId = getDeviceId();
                String latestHashcode = finApplet != null ? finApplet.getHashcode() : null;
                List<GrayAppletVersionConfig> configList = grayAppletVersionConfigs != null ? grayAppletVersionConfigs : CollectionsKt.<GrayAppletVersionConfig>emptyList();
                Exp exp = new Exp();
                GrayAppletVersionReq appletInfoVersionReq1 = new GrayAppletVersionReq(
                        appId,
                        configList,
                        exp
                );
                appletInfoVersionReq1.generateSign(storeConfig.getSdkSecret(), storeConfig.getCryptType());
                Call<ApiResponse<FinStoreApp>> call = apiCallFactory.signedGrayVersionCall(finStoreConfig, localDeviceId, latestHashcode, appletInfoVersionReq1);
                handleResponse(appId, appType, sequence, finApplet, "runtime/gray-release/app", call, onSuccess, onError);
            }
        }

        // Whichever callbacks ran last decide these values; a value that no callback set stays
        // null in the FinResult.
        FinApplet finAppletValue = finAppletRef.element;
        ApiError errorValue = errorRef.element;
        return new FinResult<>(finAppletValue, errorValue);
    }

    /**
     * Synchronous counterpart of enqueueCall plus AppletInfoResponseHandler. It builds the result
     * on the calling thread, and any throwable raised inside, including one from the callbacks, is
     * turned into a network error by the catch below.
     */
    private void handleResponse(final String appId,
                                final String appType,
                                final Integer sequence,
                                final FinApplet finApplet,
                                String path,
                                Call<ApiResponse<FinStoreApp>> call,
                                Function1<? super FinApplet, Unit> onSuccess,
                                Function1<? super ApiError, Unit> onError) {
        final Ref.ObjectRef<String> urlRef = new Ref.ObjectRef<>();
        // Placeholder URL, kept for exceptions and replaced only on a non-2xx response.
        urlRef.element = this.storeConfig.getApiServer() + path;
        final Ref.ObjectRef<String> descRef = new Ref.ObjectRef<>();

        try {

            // Blocks until the response arrives or an exception is thrown.
            final Response<ApiResponse<FinStoreApp>> response = call.execute();

            if (response.isSuccessful()) {
                ApiResponse<FinStoreApp> body = response.body();
                if (body == null) {
                    Intrinsics.throwNpe();
                }
                FinStoreApp storeApp = body.getData();
                FinApplet retFinApplet;
                if (storeApp != null) {
                    // A null conversion falls back to the caller's applet, the same as the async
                    // plain handler.
                    retFinApplet = storeApp.toFinApplet(this.getStoreManager().getAppletStore(), appType, storeConfig.getApiServer(), body.getHashcode());
                    if (retFinApplet == null) {
                        retFinApplet = finApplet;
                    }
                } else {
                    retFinApplet = finApplet;
                }

                if (retFinApplet != null) {
                    // Stamps the response hashcode so later requests send it as latestHashcode.
                    retFinApplet.setHashcode(body.getHashcode());
                }

                // onSuccess gets an applet only when conversion or fallback produced one; with
                // neither, the error path below runs instead.
                if (retFinApplet != null) {
                    onSuccess.invoke(retFinApplet);
                } else {
                    ResponseBody errorBody = response.errorBody();
                    ApiError apiError = CommonKt.getGSon().fromJson(errorBody != null ? errorBody.string() : null, ApiError.class);
                    apiError.setHttpStatusCode(response.code());
                    onError.invoke(apiError);
                }
            } else {
                int code = response.code();
                ResponseBody errorBody = response.errorBody();
                // Read once, because OkHttp response bodies can be consumed only a single time.
                String errorBodyString = errorBody != null ? errorBody.string() : null;
                ApiError apiError = CommonKt.getGSon().fromJson(errorBodyString, ApiError.class);
                // Tags the parsed error with the real HTTP status, for example 404, before handing
                // it on.
                apiError.setHttpStatusCode(code);
                onError.invoke(apiError);

                okhttp3.Response rawResponse = response.raw();
                String urlStr = null;
                if (rawResponse != null) {
                    Request request = rawResponse.request();
                    if (request != null) {
                        HttpUrl httpUrl = request.url();
                        if (httpUrl != null) {
                            urlStr = httpUrl.toString();
                        }
                    }
                }
                // Records the URL actually requested, or "" if the raw response, request or url is
                // missing.
                urlRef.element = urlStr != null ? urlStr : "";
                String errorDesc = errorBodyString != null ? errorBodyString : "";
                descRef.element = errorDesc;

                // The event is posted to MainHandler's handler instead of being recorded on this
                // thread; the Runnable reads the final refs when it runs.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        recordAccessExceptionEvent(appId, "", NumberUtils.orDefault(sequence, -1).intValue(), appType, false, "", "", storeConfig.getApiServer(), urlRef.element, descRef.element, System.currentTimeMillis());
                    }
                });
            }
        } catch (final Throwable t) {
            // Example: a timeout whose message is "   " is described as "Socket timeout"; other
            // throwables keep their message, or "" when it is null.
            if (t instanceof SocketTimeoutException) {
                String localizedMessage = ((SocketTimeoutException) t).getLocalizedMessage();
                localizedMessage = StringsKt.isBlank(localizedMessage) ? "Socket timeout" : localizedMessage;
                descRef.element = localizedMessage;
                // Listeners always see the same localized network-error text; the technical detail
                // only reaches descRef and the recorded event.
                onError.invoke(ApiError.Companion.withError(application.getString(R.string.fin_applet_launch_title_net_exception)));
            } else {
                String localizedMessage = t.getLocalizedMessage();
                localizedMessage = localizedMessage != null ? localizedMessage : "";
                descRef.element = localizedMessage;
                onError.invoke(ApiError.Companion.withError(application.getString(R.string.fin_applet_launch_title_net_exception)));
            }

            // Records with urlRef still holding the placeholder unless the failure came after the
            // non-2xx branch replaced it.
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    recordAccessExceptionEvent(appId, "", NumberUtils.orDefault(sequence, -1).intValue(), appType, false, "", "", storeConfig.getApiServer(), urlRef.element, descRef.element, System.currentTimeMillis());
                }
            });
        }


    }

    /**
     * Synchronous counterpart of enqueueEncryptedCall plus EncryptedAppletInfoResponseHandler. It
     * decrypts the payload with the sdk secret and accepts it only when the uuid matches.
     */
    private void handleEncryptedResponse(final String appId,
                                         final String appType,
                                         final Integer sequence,
                                         final FinApplet finApplet,
                                         String path,
                                         Call<ApiResponse<EncryptInfo<FinStoreApp>>> call,
                                         final String uuid,
                                         Function1<? super FinApplet, Unit> onSuccess,
                                         Function1<? super ApiError, Unit> onError) {
        final Ref.ObjectRef<String> urlRef = new Ref.ObjectRef<>();
        urlRef.element = storeConfig.getApiServer() + path;
        final Ref.ObjectRef<String> descRef = new Ref.ObjectRef<>();
        try {
            final Response<ApiResponse<EncryptInfo<FinStoreApp>>> response = call.execute();

            if (response.isSuccessful()) {
                final ApiResponse<EncryptInfo<FinStoreApp>> body = response.body();
                if (body == null) {
                    Intrinsics.throwNpe();
                }
                EncryptInfo<FinStoreApp> finStoreAppEncryptInfo = body.getData();
                FinApplet retFinApplet;
                if (finStoreAppEncryptInfo != null) {
                    // The sdk secret used here must be the one that signed the request, or the
                    // payload cannot be read.
                    DecryptInfo<FinStoreApp> decryptInfo = finStoreAppEncryptInfo.decryptInfo(storeConfig.getSdkSecret(), FinStoreApp.class);
                    // The uuid generated in getAppletInfoSync must come back inside the decrypted
                    // payload for the data to be used.
                    if (Intrinsics.areEqual(decryptInfo.getUuid(), uuid)) {
                        FinStoreApp storeApp = decryptInfo.getData();
                        if (storeApp == null) {
                            Intrinsics.throwNpe();
                        }
                        retFinApplet = storeApp.toFinApplet(getStoreManager().getAppletStore(), appType, storeConfig.getApiServer(), body.getHashcode());
                    } else {
                        retFinApplet = null;
                        // The mismatch error carries the localized decrypt-failure text and the
                        // actual HTTP status. The async handler uses a fixed 500 instead.
                        ApiError apiError = new ApiError("DECRYPT_DATA_ERROR", this.application.getString(R.string.fin_applet_data_decrypt_failure));
                        apiError.setHttpStatusCode(response.code());
                        onError.invoke(apiError);
                    }
                } else {
                    // With no encrypted data the caller's existing applet is reused, then stamped
                    // with the new hashcode.
                    retFinApplet = finApplet;
                }

                if (retFinApplet != null) {
                    retFinApplet.setHashcode(body.getHashcode());
                }

                if (retFinApplet != null) {
                    onSuccess.invoke(retFinApplet);
                } else {
                    ResponseBody errorBody = response.errorBody();
                    ApiError apiError = CommonKt.getGSon().fromJson(errorBody != null ? errorBody.string() : null, ApiError.class);
                    apiError.setHttpStatusCode(response.code());
                    onError.invoke(apiError);
                }
            } else {
                int code = response.code();
                ResponseBody errorBody = response.errorBody();
                // The single read of the error body feeds both the ApiError parse and descRef.
                String errorBodyString = errorBody != null ? errorBody.string() : null;
                ApiError apiError = CommonKt.getGSon().fromJson(errorBodyString, ApiError.class);
                apiError.setHttpStatusCode(code);
                onError.invoke(apiError);

                okhttp3.Response rawResponse = response.raw();
                String urlStr = null;
                if (rawResponse != null) {
                    Request request = rawResponse.request();
                    if (request != null) {
                        HttpUrl httpUrl = request.url();
                        if (httpUrl != null) {
                            urlStr = httpUrl.toString();
                        }
                    }
                }
                // The real URL replaces the placeholder, or "" when it cannot be resolved from the
                // raw response.
                urlRef.element = urlStr != null ? urlStr : "";
                String errorDesc = errorBodyString != null ? errorBodyString : "";
                descRef.element = errorDesc;

                // Posted to MainHandler's handler; recordAccessExceptionEvent then keeps it only
                // for "release" applets.
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        recordAccessExceptionEvent(appId, "", NumberUtils.orDefault(sequence, -1).intValue(), appType, false, "", "", storeConfig.getApiServer(), urlRef.element, descRef.element, System.currentTimeMillis());
                    }
                });
            }
        } catch (final Throwable t) {
            // Same timeout handling as handleResponse: a blank timeout message becomes "Socket
            // timeout" and a null message becomes "".
            if (t instanceof SocketTimeoutException) {
                String localizedMessage = ((SocketTimeoutException) t).getLocalizedMessage();
                localizedMessage = StringsKt.isBlank(localizedMessage) ? "Socket timeout" : localizedMessage;
                descRef.element = localizedMessage;
                onError.invoke(ApiError.Companion.withError(application.getString(R.string.fin_applet_launch_title_net_exception)));
            } else {
                String localizedMessage = t.getLocalizedMessage();
                localizedMessage = localizedMessage != null ? localizedMessage : "";
                descRef.element = localizedMessage;
                onError.invoke(ApiError.Companion.withError(application.getString(R.string.fin_applet_launch_title_net_exception)));
            }
            // Records with whatever urlRef and descRef hold at this point, usually the placeholder
            // URL and the exception message.
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    recordAccessExceptionEvent(appId, "", NumberUtils.orDefault(sequence, -1).intValue(), appType, false, "", "", storeConfig.getApiServer(), urlRef.element, descRef.element, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * Forwards every field except appletType to the shared event recorder. Because the review
     * branches pass appType "review", their failures are never recorded.
     */
    public void recordAccessExceptionEvent(@NotNull String appletId, @NotNull String appletVersion, int appletSequence, @NotNull String appletType, boolean isGrayVersion, @NotNull String frameworkVersion,
                                           @NotNull String organId, @NotNull String apiUrl, @NotNull String url, @NotNull String desc, long timestamp) {
        // 只记录 release 类型的小程序
        if (!Intrinsics.areEqual(appletType, "release")) {
            return;
        }
        CommonKt.getEventRecorder().recordAccessExceptionEvent(appletId, appletVersion, appletSequence, isGrayVersion, frameworkVersion, organId, apiUrl, url, desc, timestamp);
    }

    /**
     * Adapts a FinApplet callback into a write to a ref, so getAppletInfoSync can read the result
     * after the blocking call; a later invocation overwrites an earlier one.
     */
    static final class FinAppletSetter extends Lambda<Unit> implements Function1<FinApplet, Unit> {
        private final Ref.ObjectRef<FinApplet> appletRef;

        public void setApplet(@NotNull final FinApplet app) {
            appletRef.element = app;
        }

        @Override
        public Unit invoke(FinApplet finApplet) {
            setApplet(finApplet);
            return Unit.INSTANCE;
        }

        FinAppletSetter(Ref.ObjectRef objectRef) {
            super(1);
            this.appletRef = objectRef;
        }
    }

    /**
     * Stores the reported ApiError in the ref read by getAppletInfoSync; like FinAppletSetter, the
     * last call wins.
     */
    static final class ApiErrorSetter extends Lambda<Unit> implements Function1<ApiError, Unit> {
        private final Ref.ObjectRef errorRef;

        public void setError(@NotNull final ApiError error) {
            errorRef.element = error;
        }

        @Override
        public Unit invoke(ApiError apiError) {
            setError(apiError);
            return Unit.INSTANCE;
        }

        ApiErrorSetter(Ref.ObjectRef objectRef) {
            super(1);
            this.errorRef = objectRef;
        }
    }

    /**
     * Holds no members; its constructors only allow the static block to create it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Kotlin property reference naming deviceId and its getter signature, which getDeviceId serves
     * through deviceIdLazy.
     */
    static final KProperty[] properties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppInfoManager.class),
            "deviceId", "getDeviceId()Ljava/lang/String;"))};
}
