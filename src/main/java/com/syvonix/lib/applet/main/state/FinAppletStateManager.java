package com.syvonix.lib.applet.main.state;

import android.util.Log;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.event.FinAppletEventCallback;
import com.syvonix.lib.applet.main.state.download.DownloadFinishedState;
import com.syvonix.lib.applet.main.state.download.DownloadPendingState;
import com.syvonix.lib.applet.main.state.download.DownloadReadyState;
import com.syvonix.lib.applet.main.state.download.DownloadRetryState;
import com.syvonix.lib.applet.main.state.download.DownloadStartedState;
import com.syvonix.lib.applet.main.state.download.FinAppletCheckUpdateState;
import com.syvonix.lib.applet.main.state.download.FinAppletCryptDownloadState;
import com.syvonix.lib.applet.main.state.download.FinAppletDirectDownloadState;
import com.syvonix.lib.applet.main.state.download.FinAppletNormalDownloadState;
import com.syvonix.lib.applet.main.state.download.FinAppletPrepareState;
import com.syvonix.lib.applet.main.state.download.FinAppletRestoreState;
import com.syvonix.lib.applet.main.state.download.FinAppletResumeState;
import com.syvonix.lib.applet.main.home.FinAppletColdStartState;
import com.syvonix.lib.applet.main.state.home.FinAppletHotStartState;
import com.syvonix.lib.applet.main.state.preload.FinAppletPreloadState;
import com.syvonix.lib.applet.main.state.load.FinAppletServiceLoadState;
import com.syvonix.lib.applet.main.state.load.FinAppletServiceStartState;
import com.syvonix.lib.applet.main.state.load.PageLoadState;
import com.syvonix.lib.applet.main.state.load.ServiceReadyState;
import com.syvonix.lib.applet.main.state.result.FinAppletFailureState;
import com.syvonix.lib.applet.main.state.result.FinAppletPageFailureState;
import com.syvonix.lib.applet.main.state.result.FinAppletSuccessState;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.page.PageCore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 小程序状态转移管理类
 */
public final class FinAppletStateManager implements IFinAppletStateManager {
    private final FinAppHomeActivity activity;
    @NotNull
    private volatile IFinAppletState currentFinAppletState;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public void setCurrentFinAppletState(@NotNull IFinAppletState value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.currentFinAppletState = value;
        Log.d("FinAppletStateManager", "currentFinAppletState is " + this.currentFinAppletState.getName());
    }

    @Override
    public boolean isInServiceStartState() {
        return StateChecks.isServiceStartStateCheck(this);
    }

    @Override
    public boolean isLoading() {
        return StateChecks.isLoadingStateCheck(this);
    }

    @Override
    public boolean isInFailureState() {
        return StateChecks.isFailureStateCheck(this);
    }

    @Override
    @NotNull
    public IFinAppletState getCurrentFinAppletState() {
        return this.currentFinAppletState;
    }

    public FinAppletStateManager(@NotNull FinAppHomeActivity finAppHomeActivity) {
        Intrinsics.checkParameterIsNotNull(finAppHomeActivity, "activity");
        this.activity = finAppHomeActivity;
        this.currentFinAppletState = new FinAppletPreloadState(this.activity);
        Log.d("FinAppletStateManager", "currentFinAppletState is " + getCurrentFinAppletState().getName());
    }

    @Override
    public void transitionToColdStartState() {
        FinAppletColdStartState finAppletColdStartState = new FinAppletColdStartState(this.activity);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletColdStartState);
        setCurrentFinAppletState(finAppletColdStartState);
        finAppletColdStartState.onCreate();
    }

    @Override
    public void transitionToHotStartState() {
        FinAppletHotStartState finAppletHotStartState = new FinAppletHotStartState(this.activity);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletHotStartState);
        setCurrentFinAppletState(finAppletHotStartState);
        finAppletHotStartState.onCreate();
    }

    @Override
    public void transitionToSuccessState(@NotNull String startType, @NotNull String pagePath) {
        Intrinsics.checkParameterIsNotNull(startType, "startType");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        IFinAppletState finAppletSuccessState = new FinAppletSuccessState(this.activity, startType, pagePath);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletSuccessState);
        setCurrentFinAppletState(finAppletSuccessState);
    }

    @Override
    public void transitionToFailureState(@NotNull Error error, boolean alert) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        IFinAppletState finAppletFailureState = new FinAppletFailureState(this.activity, error, alert);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletFailureState);
        setCurrentFinAppletState(finAppletFailureState);
    }

    @Override
    public void transitionToDirectDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback) {
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");
        Intrinsics.checkParameterIsNotNull(finAppletEventCallback, "finAppletEventCallback");
        FinAppletDirectDownloadState finAppletDirectDownloadState = new FinAppletDirectDownloadState(this.activity, finAppInfo, finAppletEventCallback);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletDirectDownloadState);
        setCurrentFinAppletState(finAppletDirectDownloadState);
        finAppletDirectDownloadState.onCreate();
    }

    @Override
    public void transitionState(@NotNull String event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        IFinAppletState nextState = getCurrentFinAppletState();
        switch (event.hashCode()) {
            case -2101339888:
                if (event.equals("get_framework_info_start")) {
                    nextState = new DownloadFinishedState(this.activity);
                    break;
                }
                break;
            case -1080379026:
                if (event.equals("unzip_framework_start")) {
                    nextState = new FinAppletRestoreState(this.activity);
                    break;
                }
                break;
            case -884752199:
                if (event.equals("download_framework_start")) {
                    nextState = new DownloadPendingState(this.activity);
                    break;
                }
                break;
            case -758462148:
                if (event.equals("unzip_sub_package_start")) {
                    nextState = new FinAppletResumeState(this.activity);
                    break;
                }
                break;
            case -609644537:
                if (event.equals("download_sub_package_start")) {
                    nextState = new DownloadRetryState(this.activity);
                    break;
                }
                break;
            case 1590254098:
                if (event.equals("get_applet_info_start")) {
                    nextState = new DownloadStartedState(this.activity);
                    break;
                }
                break;
            case 1748842515:
                if (event.equals("download_applet_start")) {
                    nextState = new DownloadReadyState(this.activity);
                    break;
                }
                break;
            case 1831597814:
                if (event.equals("unzip_applet_start")) {
                    nextState = new FinAppletPrepareState(this.activity);
                    break;
                }
                break;
        }
        if (!Intrinsics.areEqual(getCurrentFinAppletState(), nextState)) {
            com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), nextState);
            setCurrentFinAppletState(nextState);
        }
    }

    @Override
    public void transitionToNormalDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback) {
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");
        Intrinsics.checkParameterIsNotNull(finAppletEventCallback, "finAppletEventCallback");
        FinAppletNormalDownloadState finAppletNormalDownloadState = new FinAppletNormalDownloadState(this.activity, finAppInfo, finAppletEventCallback);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletNormalDownloadState);
        setCurrentFinAppletState(finAppletNormalDownloadState);
        finAppletNormalDownloadState.onCreate();
    }

    @Override
    public void transitionToCryptDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback) {
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");
        Intrinsics.checkParameterIsNotNull(finAppletEventCallback, "finAppletEventCallback");
        FinAppletCryptDownloadState finAppletCryptDownloadState = new FinAppletCryptDownloadState(this.activity, finAppInfo, finAppletEventCallback);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletCryptDownloadState);
        setCurrentFinAppletState(finAppletCryptDownloadState);
        finAppletCryptDownloadState.onCreate();
    }

    @Override
    public void transitionToCheckUpdateState(@NotNull FinAppInfo finAppInfo, @NotNull FinApplet finApplet, @NotNull FinAppletEventCallback finAppletEventCallback) {
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");
        Intrinsics.checkParameterIsNotNull(finApplet, "localApplet");
        Intrinsics.checkParameterIsNotNull(finAppletEventCallback, "finAppletEventCallback");
        FinAppletCheckUpdateState finAppletCheckUpdateState = new FinAppletCheckUpdateState(this.activity, finAppInfo, finApplet, finAppletEventCallback);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletCheckUpdateState);
        setCurrentFinAppletState(finAppletCheckUpdateState);
        finAppletCheckUpdateState.onCreate();
    }

    @Override
    public void transitionToServiceLoadState() {
        FinAppletServiceLoadState finAppletServiceLoadState = new FinAppletServiceLoadState(this.activity);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletServiceLoadState);
        setCurrentFinAppletState(finAppletServiceLoadState);
        finAppletServiceLoadState.onCreate();
    }

    @Override
    public void transitionToServiceStartState(@NotNull OnEventListener onEventListener, @Nullable String params) {
        Intrinsics.checkParameterIsNotNull(onEventListener, "eventListener");
        FinAppletServiceStartState finAppletServiceStartState = new FinAppletServiceStartState(this.activity, onEventListener, params);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletServiceStartState);
        setCurrentFinAppletState(finAppletServiceStartState);
        finAppletServiceStartState.onCreate();
    }

    @Override
    public void transitionToServiceReadyState(@NotNull OnEventListener onEventListener, @Nullable String params) {
        Intrinsics.checkParameterIsNotNull(onEventListener, "eventListener");
        ServiceReadyState serviceReadyState = new ServiceReadyState(this.activity, onEventListener, params);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), serviceReadyState);
        setCurrentFinAppletState(serviceReadyState);
        serviceReadyState.onCreate();
    }

    @Override
    public void transitionToPageLoadState(boolean isHotStart) {
        PageLoadState pageLoadState = new PageLoadState(this.activity, isHotStart);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), pageLoadState);
        setCurrentFinAppletState(pageLoadState);
        pageLoadState.onCreate();
    }

    @Override
    public void transitionToPageFailureState(@NotNull PageCore pageCore, @NotNull Error error) {
        Intrinsics.checkParameterIsNotNull(pageCore, "pageCore");
        Intrinsics.checkParameterIsNotNull(error, "error");
        FinAppletPageFailureState finAppletPageFailureState = new FinAppletPageFailureState(this.activity, pageCore, error);
        com.syvonix.xlog.XLogger.logTransition(this, AppletRuntime.runtimeInfo.getLogTag(), getCurrentFinAppletState(), finAppletPageFailureState);
        setCurrentFinAppletState(finAppletPageFailureState);
        finAppletPageFailureState.onCreate();
    }
}
