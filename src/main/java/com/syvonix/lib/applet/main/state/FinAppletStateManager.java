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

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 小程序状态转移管理类
 */
@Metadata(bv = {1, 0, 3}, d1 = "\0Z\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\0 /2\u00020\u0001:\u0001/B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0010\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\u000fH\u0016J \u0010\u0010\u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\b\u0010\u0017\u001a\u00020\rH\u0016J\u0018\u0010\u0018\u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0018\u0010\u0019\u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0018\u0010\u001a\u001a\u00020\r2\u0006\u0010\u001b\u001a\u00020\u001c2\u0006\u0010\u001d\u001a\u00020\u001eH\u0016J\b\u0010\u001f\u001a\u00020\rH\u0016J\u0018\u0010 \u001a\u00020\r2\u0006\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0018\u0010!\u001a\u00020\r2\u0006\u0010\"\u001a\u00020#2\u0006\u0010\u001b\u001a\u00020\u001cH\u0016J\u0010\u0010$\u001a\u00020\r2\u0006\u0010%\u001a\u00020\u001eH\u0016J\b\u0010&\u001a\u00020\rH\u0016J\u001a\u0010'\u001a\u00020\r2\u0006\u0010(\u001a\u00020)2\b\u0010*\u001a\u0004\u0018\u00010\u000fH\u0016J\u001a\u0010+\u001a\u00020\r2\u0006\u0010(\u001a\u00020)2\b\u0010*\u001a\u0004\u0018\u00010\u000fH\u0016J\u0018\u0010,\u001a\u00020\r2\u0006\u0010-\u001a\u00020\u000f2\u0006\u0010.\u001a\u00020\u000fH\u0016R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R$\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0005\u001a\u00020\u0006@VX\u0096\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\b\u0010\t\"\u0004\b\n\u0010\u000b\u00a8\u00060", d2 = {"Lcom/syvonix/lib/applet/main/state/FinAppletStateManager;", "Lcom/syvonix/lib/applet/main/state/IFinAppletStateManager;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "value", "Lcom/syvonix/lib/applet/main/state/IFinAppletState;", "currentFinAppletState", "getCurrentFinAppletState", "()Lcom/syvonix/lib/applet/main/state/IFinAppletState;", "setCurrentFinAppletState", "(Lcom/syvonix/lib/applet/main/state/IFinAppletState;)V", "transitionState", "", "event", "", "transitionToCheckUpdateState", "finAppInfo", "Lcom/syvonix/lib/applet/client/FinAppInfo;", "localApplet", "Lcom/syvonix/lib/applet/db/entity/FinApplet;", "finAppletEventCallback", "Lcom/syvonix/lib/applet/main/event/IFinAppletEventCallback;", "transitionToColdStartState", "transitionToCryptDownloadState", "transitionToDirectDownloadState", "transitionToFailureState", "error", "Lcom/syvonix/lib/applet/model/Error;", "alert", "", "transitionToHotStartState", "transitionToNormalDownloadState", "transitionToPageFailureState", "pageCore", "Lcom/syvonix/lib/applet/page/PageCore;", "transitionToPageLoadState", "isHotStart", "transitionToServiceLoadState", "transitionToServiceReadyState", "eventListener", "Lcom/syvonix/lib/applet/interfaces/OnEventListener;", "params", "transitionToServiceStartState", "transitionToSuccessState", "startType", "pagePath", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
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
