package com.syvonix.lib.applet.main.state.result;

import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;
import com.syvonix.lib.applet.modules.common.CommonKt;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\0 \f2\u00020\u0001:\u0001\fB\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0007J\b\u0010\b\u001a\u00020\tH\u0002J\b\u0010\n\u001a\u00020\tH\u0016J\b\u0010\u000b\u001a\u00020\tH\u0002R\u000e\u0010\u0006\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\r", d2 = {"Lcom/syvonix/lib/applet/main/state/result/FinAppletSuccessState;", "Lcom/syvonix/lib/applet/main/state/AbsFinAppletState;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "startType", "", "pagePath", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;Ljava/lang/String;Ljava/lang/String;)V", "onAppInitComplete", "", "onCreate", "recordAppletStartEvent", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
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
        CommonKt.getEventRecorder().recordStartEvent(getAppInfo().getAppId() != null ? getAppInfo().getAppId() : "",
                getAppInfo().getAppVersion() != null ? getAppInfo().getAppVersion() : "",
                getAppInfo().getSequence(), getAppInfo().isGrayVersion(),
                getAppInfo().getFrameworkVersion() != null ? getAppInfo().getFrameworkVersion() : "",
                getAppInfo().getGroupId() != null ? getAppInfo().getGroupId() : "",
                getAppInfo().getFinStoreConfig().getApiServer(),
                AppletRuntime.INSTANCE.getLaunchId(), "",
                System.currentTimeMillis(),
                startType, pagePath);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppletRuntime.INSTANCE.markAppletStarted();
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
