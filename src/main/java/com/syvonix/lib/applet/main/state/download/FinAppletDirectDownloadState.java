/*
 * Launches an applet from app info the caller already supplied, skipping any metadata request.
 * After the base setup and a network check, onCreate builds a FinApplet from the app info, asks
 * the framework manager to load it, and continues in DirectFrameworkHandler. That handler either
 * downloads the package through DirectDownloadCallback or launches at once when package info is
 * present. Framework and download failures end in onGetAppletInfoFailure, while a missing network
 * ends in onDownloadAppletFailure.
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
import com.syvonix.lib.applet.rest.model.FrameworkInfo;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.io.File;
import java.util.Collection;

/**
 * 直接使用已有的应用信息下载并启动小程序
 */
public final class FinAppletDirectDownloadState extends FinAppletDownloadState {

    public FinAppletDirectDownloadState(FinAppHomeActivity activity, FinAppInfo appInfo, IFinAppletEventCallback finAppletEventCallback) {
        super(activity, appInfo, finAppletEventCallback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        directlyDownloadAppThenStart();
    }

    private void directlyDownloadAppThenStart() {
        // An offline launch stops here, before any applet record is built, and reports the
        // not-connected message plus the retry hint with the configured applet wording
        // substituted.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            String errorMsg = getActivity().getString(R.string.fin_applet_network_is_not_connected);
            String cause = getActivity().getString(R.string.fin_applet_check_network_then_start_applet);
            onDownloadAppletFailure(errorMsg, UrlUtils.replaceApplet(cause, getConfig().getAppletText()));
            return;
        }
        // The record is filled only from fields already in the app info, so anything the caller
        // left unset stays unset in the record that is passed to loading and download.
        FinApplet finApplet = new FinApplet();
        finApplet.setId(getFinAppInfo().getAppId());
        finApplet.setCodeId(getFinAppInfo().getCodeId());
        finApplet.setName(getFinAppInfo().getAppTitle());
        finApplet.setAppletType(getFinAppInfo().getAppType());
        finApplet.setDeveloper(getFinAppInfo().getUserId());
        finApplet.setDeveloperStatus(getFinAppInfo().getDeveloperStatus());
        finApplet.setIcon(getFinAppInfo().getAppAvatar());
        finApplet.setDescription(getFinAppInfo().getAppDescription());
        finApplet.setThumbnail(getFinAppInfo().getAppThumbnail());
        finApplet.setVersion(getFinAppInfo().getAppVersion());
        finApplet.setVersionDescription(getFinAppInfo().getAppVersionDescription());
        finApplet.setSequence(getFinAppInfo().getSequence());
        finApplet.setInGrayRelease(getFinAppInfo().isGrayVersion());
        finApplet.setGroupId(getFinAppInfo().getGroupId());
        finApplet.setGroupName(getFinAppInfo().getGroupName());
        finApplet.setInfo(getFinAppInfo().getInfo());
        finApplet.setFrameworkVersion(getFinAppInfo().getFrameworkVersion());
        finApplet.setUrl(getFinAppInfo().getUrl());
        finApplet.setCreatedBy(getFinAppInfo().getCreatedBy());
        finApplet.setCreatedTime(getFinAppInfo().getCreatedTime());
        finApplet.setFileMd5(getFinAppInfo().getMd5());
        finApplet.setPackages(getFinAppInfo().getPackages());
        finApplet.setWechatLoginInfo(getFinAppInfo().getWechatLoginInfo());
        finApplet.getId();
        // On success the flow continues in DirectFrameworkHandler, which receives this state and
        // the record; a failure goes to DirectFailureHandler.
        getFrameworkManager().loadApplet(finApplet, true,new DirectFrameworkHandler(this, finApplet), new DirectFailureHandler());
    }

    final class DirectFailureHandler implements Function1<String, Unit> {

        @Override
        public Unit invoke(String failureInfo) {
            showFailure(failureInfo);
            return Unit.INSTANCE;
        }

        public void showFailure(String failureInfo) {
            // A framework load failure is reported as an info failure, with the text repeated as
            // title and detail.
            onGetAppletInfoFailure(failureInfo, failureInfo);
        }

    }

    /**
     * Runs once the framework is ready, keeping the outer state and the applet record so both can
     * be updated after a download.
     */
    private final class DirectFrameworkHandler implements Function1<FrameworkInfo, Unit> {
        private final FinAppletDirectDownloadState outer;
        private FinApplet applet;

        DirectFrameworkHandler(FinAppletDirectDownloadState outer, FinApplet applet) {
            this.outer = outer;
            this.applet = applet;
        }

        @Override
        public Unit invoke(FrameworkInfo frameworkInfo) {
            handleFrameworkInfo(frameworkInfo);
            return Unit.INSTANCE;
        }

        public void handleFrameworkInfo(FrameworkInfo frameworkInfo) {
            // The framework's version replaces the caller's version in both the app info and the
            // record.
            outer.getFinAppInfo().setFrameworkVersion(frameworkInfo.getVersion());
            applet.setFrameworkVersion(frameworkInfo.getVersion());
            Collection<?> packages = outer.getFinAppInfo().getPackages();
            // With no packages, null or empty, the applet is downloaded first; otherwise info
            // success is reported and it launches at once, without the record being saved here.
            if (packages == null || packages.isEmpty()) {
                outer.getFinAppletEventCallback().onAppletEvent("download_applet_start", true);
                outer.getAppletContainer().downloadApplet(applet, new DirectDownloadCallback());
            } else {
                onGetAppletInfoSuccess(getFinAppInfo());
                outer.loadApplet(applet);
            }
        }

        /**
         * Progress updates are ignored; only the final result matters.
         */
        final class DirectDownloadCallback implements FinCallback<File> {

            @Override
            public void onSuccess(File file) {
                getFinAppletEventCallback().onAppletEvent("download_applet_done", true);
                String path = file.getAbsolutePath();
                // The local path goes onto the record and into the app info before saveApplet, so
                // the saved entry and the subpackage loading see the file location; download
                // success is reported before launch.
                applet.setPath(path);
                outer.getFinAppInfo().setAppPath(applet.getPath());
                saveApplet(applet);
                onSubpackagesLoad(getFinAppInfo());
                onDownloadAppletSuccess(getFinAppInfo());
                outer.loadApplet(applet);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // Download errors become info failures, with the message in both slots; the status
                // code is not used.
                outer.onGetAppletInfoFailure(errorMessage, errorMessage);
            }

            @Override
            public void onProgress(int progress, String msg) {

            }

        }
    }

}
