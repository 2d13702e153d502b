package com.syvonix.lib.applet.main.state.result;

import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;
import com.syvonix.lib.applet.modules.common.CommonKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FinAppletSuccessState extends FinAppletBaseState {

    private final String startType;
    private final String pagePath;

    static {
        new Companion(null);
    }

    public FinAppletSuccessState(@NotNull FinAppHomeActivity activity, @NotNull String startType, @NotNull String pagePath) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(startType, "startType");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        this.startType = startType;
        this.pagePath = pagePath;
        onCreate();
    }

    private void notifyAppInitComplete() {
        final class AppInitCompleteCaller implements Function1<IFinAppAidlServer, Unit> {

            @Override
            public Unit invoke(@NotNull IFinAppAidlServer receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                receiver.onAppInitComplete(getAppInfo().getAppId());
                return Unit.INSTANCE;
            }

        }

        getActivity().invokeAidlServerApi("onAppInitComplete", new AppInitCompleteCaller());
    }

    private void recordAppletStartEvent() {
        CommonKt.getEventRecorder().recordAppletStartEvent(getAppInfo().getAppId() != null ? getAppInfo().getAppId() : "",
                getAppInfo().getAppVersion() != null ? getAppInfo().getAppVersion() : "",
                getAppInfo().getSequence(), getAppInfo().isGrayVersion(),
                getAppInfo().getFrameworkVersion() != null ? getAppInfo().getFrameworkVersion() : "",
                getAppInfo().getGroupId() != null ? getAppInfo().getGroupId() : "",
                getAppInfo().getFinStoreConfig().getApiServer(),
                AppletRuntime.Companion.getLaunchId(), "",
                System.currentTimeMillis(),
                startType, pagePath);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppletRuntime.Companion.markAppletStarted();
        IFinAppletLoader.DefaultImpls.onLoadResult$default(getAppletLoader(), "success", null, 0L, false, 6, null);
        notifyAppInitComplete();
        recordAppletStartEvent();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
