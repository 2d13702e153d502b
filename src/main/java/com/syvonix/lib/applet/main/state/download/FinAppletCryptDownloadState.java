/*
 * Fetches applet metadata using the encrypted launch info, copies it into the shared app info,
 * then loads the framework, downloads the package when needed and launches the applet. onCreate
 * runs the base setup and then starts a chain of nested callbacks: AppletInfoHandler handles the
 * metadata reply, CryptFrameworkHandler runs once the framework is ready, and
 * CryptDownloadCallback runs after a download. A Ref holder carries the app id from the request
 * into the reply handler. Failures end in onDownloadAppletFailure or onGetAppletInfoFailure, and
 * progress is reported as named applet events.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.display.UrlUtils;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback;
import com.syvonix.lib.applet.modules.common.NetworkUtils;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Collection;

/**
 * 通过加密信息获取小程序信息，再下载并启动小程序
 */
public final class FinAppletCryptDownloadState extends FinAppletDownloadState {

    public FinAppletCryptDownloadState(FinAppHomeActivity activity, FinAppInfo appInfo, IFinAppletEventCallback finAppletEventCallback) {
        super(activity, appInfo, finAppletEventCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadAppThenStartWithCryptInfo();
    }

    private void downloadAppThenStartWithCryptInfo() {
        // Without a connection nothing is requested and no event fires; the failure carries the
        // not-connected message plus the retry hint, with the configured applet wording
        // substituted via UrlUtils.replaceApplet.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            String errorMsg = getActivity().getString(R.string.fin_applet_network_is_not_connected);
            String cause = getActivity().getString(R.string.fin_applet_check_network_then_start_applet);
            onDownloadAppletFailure(errorMsg, UrlUtils.replaceApplet(cause, getConfig().getAppletText()));
            return;
        }

        // Null ids become empty strings, so the helpers and the request never receive null; for
        // example, a launch carrying only a code id has appId "" here.
        String appId = getAppInfo().getAppId();
        if (appId == null) {
            appId = "";
        }

        // Keeps the caller's original appId, which may be empty, so the reply handler can tell
        // whether an id was supplied at launch.
        final String appId0 = appId;

        String codeId = getAppInfo().getCodeId();
        if (codeId == null) {
            codeId = "";
        }

        // Mutable holder shared with AppletInfoHandler: it starts as UrlUtils.getOrDefault(appId,
        // codeId), is written into the app info now, and is overwritten with the server id when
        // the reply arrives.
        final Ref.ObjectRef<String> appIdRef = new Ref.ObjectRef<>();
        appIdRef.element = UrlUtils.getOrDefault(appId, codeId);
        getAppInfo().setAppId(appIdRef.element);


        String appType = getAppInfo().getAppType();
        if (appType == null) {
            appType = "";
        }

        getAppInfo().getFinStoreConfig();

        String cryptAppId = getAppInfo().getCryptInfo();
        if (cryptAppId == null) {
            cryptAppId = "";
        }

        // Pairs with get_applet_info_done, which AppletInfoHandler fires on success; no done event
        // fires on an API error.
        getFinAppletEventCallback().onAppletEvent("get_applet_info_start", true);

        // The lookup is keyed by codeId, app type and crypt info, with null as the fourth
        // argument; a reply goes to AppletInfoHandler and an ApiError goes to ApiErrorHandler.
        getFinAppInfoManager().getAppletInfo(codeId, appType, cryptAppId, null, new AppletInfoHandler(appIdRef, codeId, appId0), new ApiErrorHandler());
    }

    final class AppletInfoHandler implements Function1<FinApplet, Unit> {

        private final Ref.ObjectRef<String> appIdRef;
        private final String codeId;
        private final String appId;

        AppletInfoHandler(Ref.ObjectRef<String> appIdRef1, String codeId1, String appId1) {
            appIdRef = appIdRef1;
            codeId = codeId1;
            appId = appId1;
        }

        @Override
        public Unit invoke(FinApplet result) {
            onAppletInfoLoaded(result);
            return Unit.INSTANCE;
        }

        /**
         * Resolves the id first, so every later step sees the final id, then copies the metadata,
         * loads subpackages, requests the framework and finally handles domain certificates.
         */
        public void onAppletInfoLoaded(FinApplet result) {
            getFinAppletEventCallback().onAppletEvent("get_applet_info_done", true);
            // 返回的id为空时沿用原appId
            if (result.getId() == null || StringsKt.isBlank(result.getId())) {
                result.setId(appIdRef.element);
            }
            // For example, a reply id of "  " counts as blank, so with a holder value of "a1" the
            // result, the holder and the app info all end up using "a1".
            appIdRef.element = result.getId();
            getAppInfo().setAppId(appIdRef.element);

            // The reply overwrites the caller's values from here on; frameworkVersion set below is
            // replaced again once the framework reply arrives.
            getAppInfo().setCodeId(UrlUtils.getOrDefault(result.getCodeId(), codeId));
            getAppInfo().setUserId(result.getDeveloper());
            getAppInfo().setDeveloperStatus(result.getDeveloperStatus());
            getAppInfo().setAppAvatar(result.getIcon());
            getAppInfo().setAppDescription(result.getDescription());
            getAppInfo().setAppTitle(result.getName());
            getAppInfo().setAppThumbnail(result.getThumbnail());
            getAppInfo().setAppVersion(result.getVersion());
            getAppInfo().setAppVersionDescription(result.getVersionDescription());
            getAppInfo().setSequence(result.getSequence());
            getAppInfo().setGrayVersion(result.getInGrayRelease());
            getAppInfo().setGroupId(result.getGroupId());
            getAppInfo().setGroupName(result.getGroupName());
            getAppInfo().setInfo(result.getInfo());
            getAppInfo().setFrameworkVersion(result.getFrameworkVersion());
            getAppInfo().setCreatedBy(result.getCreatedBy());
            getAppInfo().setCreatedTime(result.getCreatedTime());
            getAppInfo().setMd5(result.getFileMd5());
            getAppInfo().setPackages(result.getPackages());
            getAppInfo().setWechatLoginInfo(result.getWechatLoginInfo());


            // Only when the launch carried no appId does updateAppletId receive the codeId
            // together with the resolved id.
            if (StringsKt.isBlank(appId)) {
                updateAppletId(codeId, appIdRef.element);
            }

            // Subpackages are loaded with the freshly copied info before the framework is
            // requested; after a full download they are loaded again.
            onSubpackagesLoad(getAppInfo());

            getFrameworkManager().loadApplet(result, true, new CryptFrameworkHandler(result), new CryptFailureHandler());

            // Group certificates are fetched when the reply asks for them and cleared otherwise;
            // this runs right after the framework load is requested.
            if (result.getNeedCrt()) {
                getDomainCrts(result.getGroupId());
            } else {
                clearDomainCrts(result.getGroupId());
            }
        }

        final class CryptFailureHandler implements Function1<String, Unit> {

            @Override
            public Unit invoke(String failureInfo) {
                showFailure(failureInfo);
                return Unit.INSTANCE;
            }

            public void showFailure(String failureInfo) {

                // A framework load failure is reported as a download failure, using the same text
                // as both title and detail.
                onDownloadAppletFailure(failureInfo, failureInfo);

            }


        }

        final class CryptFrameworkHandler implements Function1<FrameworkInfo, Unit> {

            private final FinApplet applet;

            CryptFrameworkHandler(FinApplet applet1) {
                applet = applet1;
            }

            @Override
            public Unit invoke(FrameworkInfo frameworkInfo) {
                handleFrameworkInfo(frameworkInfo);
                return Unit.INSTANCE;
            }

            public void handleFrameworkInfo(FrameworkInfo frameworkInfo) {
                // The framework's reported version overrides the one copied from the metadata, in
                // both the app info and the applet record.
                getAppInfo().setFrameworkVersion(frameworkInfo.getVersion());
                applet.setFrameworkVersion(frameworkInfo.getVersion());

                Collection<?> packages = getAppInfo().getPackages();
                // Null or empty packages mean the whole applet must be downloaded; when packages
                // are present, the record is saved, info success is reported and the applet
                // launches without a download.
                if (packages == null || packages.isEmpty()) {
                    getFinAppletEventCallback().onAppletEvent("download_applet_start", true);
                    getAppletContainer().downloadApplet(applet, new CryptDownloadCallback());
                } else {
                    saveApplet(applet);
                    onGetAppletInfoSuccess(getAppInfo());
                    loadApplet(applet);
                }

            }

            final class CryptDownloadCallback implements FinCallback<File> {

                @Override
                public void onSuccess(File file) {
                    getFinAppletEventCallback().onAppletEvent("download_applet_done", true);
                    String path = file.getAbsolutePath();
                    // The path is set before saveApplet so the stored record points at the
                    // downloaded file; the app info path is then taken from the applet.
                    applet.setPath(path);
                    saveApplet(applet);
                    getAppInfo().setAppPath(applet.getPath());
                    onSubpackagesLoad(getAppInfo());
                    onDownloadAppletSuccess(getAppInfo());
                    loadApplet(applet);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    // Download errors are reported as info failures, with the message as both
                    // title and detail; the status code and progress updates are not used.
                    onGetAppletInfoFailure(errorMessage, errorMessage);

                }

                @Override
                public void onProgress(int progress, String msg) {

                }

            }

        }

    }

    final class ApiErrorHandler implements Function1<ApiError, Unit> {

        @Override
        public Unit invoke(ApiError it) {
            handleError(it);
            return Unit.INSTANCE;
        }

        public void handleError(ApiError it) {
            // The title is resolved against the activity, and the detail is the API error message.
            onDownloadAppletFailure(it.getErrorTitle(getActivity()), it.getErrorMsg());
        }


    }
}
