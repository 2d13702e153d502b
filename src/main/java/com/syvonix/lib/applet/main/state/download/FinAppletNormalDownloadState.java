/*
 * Starts an applet by fetching its info, its framework and its package, then saving and loading
 * it. When the state is created it first checks the network. If there is no network, it reports a
 * failure with localized text. If there is a network, it builds a ParallelGetter with three tasks:
 * an applet-info task, a framework task and a package-download task. The start listener receives
 * the applet, the framework info and the download stats together and finishes the launch. The
 * FinAppInfo from getAppInfo() is shared state: the task callbacks and the final listener all
 * write into it.
 */
package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.display.UrlUtils;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback;
import com.syvonix.lib.applet.main.load.FinResult;
import com.syvonix.lib.applet.main.load.ParallelGetter;
import com.syvonix.lib.applet.modules.common.NetworkUtils;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;

import java.io.File;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class FinAppletNormalDownloadState extends FinAppletDownloadState {

    public FinAppletNormalDownloadState(@NotNull FinAppHomeActivity activity,
                                        @NotNull FinAppInfo appInfo,
                                        @NotNull IFinAppletEventCallback finAppletEventCallback) {
        super(activity, appInfo, finAppletEventCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after the base onCreate so the activity, app info and callbacks the download relies
        // on are already set up.
        downloadAppThenStart();
    }

    private void downloadAppThenStart() {
        // Without a network the ParallelGetter is never started. Only the failure is reported,
        // with the applet text from the config put into the localized hint.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            parallelDownloadAppThenStart();
            return;
        }
        String title = getActivity().getString(R.string.fin_applet_network_is_not_connected);
        String contentPrefix = getActivity().getString(R.string.fin_applet_check_network_then_start_applet);
        String content = UrlUtils.replaceApplet(contentPrefix, getFinAppConfig().getAppletText());
        onDownloadAppletFailure(title, content);
    }

    private void parallelDownloadAppThenStart() {
        String appId = getAppInfo().getAppId();
        // A null app id or type becomes an empty string, so the info request never receives null
        // for these two values.
        final String appIdOrEmpty = (appId != null) ? appId : "";
        String appType = getAppInfo().getAppType();
        final String appTypeOrEmpty = (appType != null) ? appType : "";
        final int sequence = getAppInfo().getSequence();
        getAppInfo().getFinStoreConfig();
        // The gray-release version configs are passed through unchanged to getAppletInfoSync. The
        // fourth argument is always null here.
        final List grayConfigs = getAppInfo().getGrayAppletVersionConfigs();
        new ParallelGetter().setPreGetAppletInfoTask(new ParallelGetter.SyncTask<Unit, FinApplet, ApiError>() {
            @NotNull
            @Override
            public FinResult<FinApplet, ApiError> doInBackground(@NotNull Unit params) {
                // The start event is sent before the synchronous request. The request's FinResult
                // is returned as is, so ParallelGetter decides between onSuccess and onFailure.
                getFinAppletEventCallback().onAppletEvent("get_applet_info_start", true);
                return getFinAppInfoManager().getAppletInfoSync(
                        appIdForTask, appTypeForTask, sequence, null, grayConfigs);
            }

            @Override
            public void onSuccess(@NotNull FinApplet result) {
                FinAppTrace.d("NormalDownloadState", "setPreGetAppletInfoTask onSuccess ");
                getFinAppletEventCallback().onAppletEvent("get_applet_info_done", true);
                // Keeps the requested id as the default when UrlUtils.getOrDefault rejects the id
                // returned by the server.
                getAppInfo().setAppId(UrlUtils.getOrDefault(result.getId(), appIdForTask));
                getAppInfo().setCodeId(result.getCodeId());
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
                // This framework version comes from the applet info. It is replaced when the
                // framework task succeeds and again in the final listener.
                getAppInfo().setFrameworkVersion(result.getFrameworkVersion());
                getAppInfo().setCreatedBy(result.getCreatedBy());
                getAppInfo().setCreatedTime(result.getCreatedTime());
                getAppInfo().setMd5(result.getFileMd5());
                getAppInfo().setPackages(result.getPackages());
                getAppInfo().setWechatLoginInfo(result.getWechatLoginInfo());
                // Subpackage handling is told about the app info only after every field above has
                // been copied into it.
                onSubpackagesLoad(getAppInfo());
                // When the applet needs certificates, the domain certificates for its group are
                // fetched. Otherwise the stored ones for that group are cleared.
                if (result.getNeedCrt()) {
                    String groupId = result.getGroupId();
                    getDomainCrts(groupId);
                } else {
                    String groupId = result.getGroupId();
                    clearDomainCrts(groupId);
                }
            }

            @Override
            public void onFailure(@NotNull ApiError error) {
                // The error title is localized with the activity. The error message is shown as
                // the content.
                onDownloadAppletFailure(error.getErrorTitle(getActivity()), error.getErrorMsg());
            }

            // These fields hold the null-safe copies of the app id and type that doInBackground
            // and onSuccess read. Java allows an anonymous class to declare them after the methods
            // that use them.
            private String appIdForTask = appIdOrEmpty;
            private String appTypeForTask = appTypeOrEmpty;
        }).setGetFrameworkTask(new ParallelGetter.SyncTask<FinApplet, FrameworkInfo, ApiError>() {

            @NotNull
            @Override
            public FinResult<FrameworkInfo, ApiError> doInBackground(@NotNull FinApplet params) {
                return getFrameworkManagerSync().getFrameworkSync(params, true);
            }

            @Override
            public void onSuccess(@NotNull FrameworkInfo result) {
                getAppInfo().setFrameworkVersion(result.getVersion());
            }

            @Override
            public void onFailure(@NotNull ApiError error) {
                onDownloadAppletFailure(error.getErrorTitle(getActivity()), error.getErrorMsg());
            }
        }).setGetAppletTask(new ParallelGetter.GetMiniAppTask() {
            @Override
            public void onDownloadComplete(@NotNull FinApplet params, boolean isSubPackaged, @NotNull String msg) {
                // Only a download that is not subpackaged reports a failure here, and it uses msg
                // as both the title and the content. A subpackaged completion is ignored.
                if (!isSubPackaged) {
                    onGetAppletInfoFailure(msg, msg);
                }
            }

            @NotNull
            @Override
            public FinResult<File, ApiError> onDownloadUnsubpackaged(@NotNull FinApplet params) {
                // The start event is sent before the container downloads the package. Its File
                // result goes to ParallelGetter.
                getFinAppletEventCallback().onAppletEvent("download_applet_start", true);
                return getAppletContainer().downloadApplet(params);
            }

            @Override
            public void onSuccess(@NotNull ParallelGetter.MiniAppStats result) {
                getFinAppletEventCallback().onAppletEvent("download_applet_done", true);
            }

            @Override
            public void onFailure(@NotNull ApiError error) {

            }
        }).start(new ParallelGetter.OnGetListener() {
            @Override
            public void onSuccess(@NotNull FinApplet applet, @NotNull FrameworkInfo frameworkInfo, @NotNull ParallelGetter.MiniAppStats stats) {
                getAppInfo().setFrameworkVersion(frameworkInfo.getVersion());
                applet.setFrameworkVersion(frameworkInfo.getVersion());
                if (stats.getFile() != null) {
                    applet.setPath(stats.getFile().getAbsolutePath());
                    getAppInfo().setAppPath(applet.getPath());
                }
                saveApplet(applet);
                // A subpackaged applet reports info success. Otherwise subpackages are notified
                // again and download success is reported. In both cases the applet is then loaded.
                if (stats.getSubPackaged()) {
                    onGetAppletInfoSuccess(getAppInfo());
                } else {
                    onSubpackagesLoad(getAppInfo());
                    onDownloadAppletSuccess(getAppInfo());
                }
                loadApplet(applet);
            }

            @Override
            public void onFrameworkError(@NotNull ApiError apiError) {
            }

            @Override
            public void onAppletInfoError(@NotNull ApiError apiError) {
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
