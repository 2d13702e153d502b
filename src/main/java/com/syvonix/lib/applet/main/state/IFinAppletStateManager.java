package com.syvonix.lib.applet.main.state;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.event.FinAppletEventCallback;
import com.syvonix.lib.applet.main.state.load.FinAppletServiceStartState;
import com.syvonix.lib.applet.main.state.result.FinAppletFailureState;
import com.syvonix.lib.applet.main.state.result.FinAppletPageFailureState;
import com.syvonix.lib.applet.main.state.result.FinAppletSuccessState;
import com.syvonix.lib.applet.model.Error;
import com.syvonix.lib.applet.page.PageCore;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 小程序状态转移管理接口
 */
@Metadata(bv = {1, 0, 3}, d1 = "\0T\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0006\bf\u0018\u00002\u00020\u0001J\u0010\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u0010H&J \u0010\u0011\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0016\u001a\u00020\u0017H&J\b\u0010\u0018\u001a\u00020\u000eH&J\u0018\u0010\u0019\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0016\u001a\u00020\u0017H&J\u0018\u0010\u001a\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0016\u001a\u00020\u0017H&J\u0018\u0010\u001b\u001a\u00020\u000e2\u0006\u0010\u001c\u001a\u00020\u001d2\u0006\u0010\u001e\u001a\u00020\tH&J\b\u0010\u001f\u001a\u00020\u000eH&J\u0018\u0010 \u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0016\u001a\u00020\u0017H&J\u0018\u0010!\u001a\u00020\u000e2\u0006\u0010\"\u001a\u00020#2\u0006\u0010\u001c\u001a\u00020\u001dH&J\u0010\u0010$\u001a\u00020\u000e2\u0006\u0010%\u001a\u00020\tH&J\b\u0010&\u001a\u00020\u000eH&J\u001a\u0010'\u001a\u00020\u000e2\u0006\u0010(\u001a\u00020)2\b\u0010*\u001a\u0004\u0018\u00010\u0010H&J\u001a\u0010+\u001a\u00020\u000e2\u0006\u0010(\u001a\u00020)2\b\u0010*\u001a\u0004\u0018\u00010\u0010H&J\u0018\u0010,\u001a\u00020\u000e2\u0006\u0010-\u001a\u00020\u00102\u0006\u0010.\u001a\u00020\u0010H&R\u0018\u0010\u0002\u001a\u00020\u0003X\u00a6\u000e\u00a2\u0006\f\u001a\u0004\b\u0004\u0010\u0005\"\u0004\b\u0006\u0010\u0007R\u0014\u0010\b\u001a\u00020\t8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\b\u0010\nR\u0014\u0010\u000b\u001a\u00020\t8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000b\u0010\nR\u0014\u0010\f\u001a\u00020\t8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\f\u0010\n\u00a8\u0006/", d2 = {"Lcom/syvonix/lib/applet/main/state/IFinAppletStateManager;", "", "currentFinAppletState", "Lcom/syvonix/lib/applet/main/state/IFinAppletState;", "getCurrentFinAppletState", "()Lcom/syvonix/lib/applet/main/state/IFinAppletState;", "setCurrentFinAppletState", "(Lcom/syvonix/lib/applet/main/state/IFinAppletState;)V", "isInFailureState", "", "()Z", "isInServiceStartState", "isLoading", "transitionState", "", "event", "", "transitionToCheckUpdateState", "finAppInfo", "Lcom/syvonix/lib/applet/client/FinAppInfo;", "localApplet", "Lcom/syvonix/lib/applet/db/entity/FinApplet;", "finAppletEventCallback", "Lcom/syvonix/lib/applet/main/event/IFinAppletEventCallback;", "transitionToColdStartState", "transitionToCryptDownloadState", "transitionToDirectDownloadState", "transitionToFailureState", "error", "Lcom/syvonix/lib/applet/model/Error;", "alert", "transitionToHotStartState", "transitionToNormalDownloadState", "transitionToPageFailureState", "pageCore", "Lcom/syvonix/lib/applet/page/PageCore;", "transitionToPageLoadState", "isHotStart", "transitionToServiceLoadState", "transitionToServiceReadyState", "eventListener", "Lcom/syvonix/lib/applet/interfaces/OnEventListener;", "params", "transitionToServiceStartState", "transitionToSuccessState", "startType", "pagePath", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public interface IFinAppletStateManager {

    public final class StateChecks {
        public static boolean isFailureStateCheck(IFinAppletStateManager iFinAppletStateManager) {
            return iFinAppletStateManager.getCurrentFinAppletState() instanceof FinAppletFailureState;
        }

        public static boolean isServiceStartStateCheck(IFinAppletStateManager iFinAppletStateManager) {
            return iFinAppletStateManager.getCurrentFinAppletState() instanceof FinAppletServiceStartState;
        }

        public static boolean isLoadingStateCheck(IFinAppletStateManager iFinAppletStateManager) {
            return !(iFinAppletStateManager.getCurrentFinAppletState() instanceof FinAppletSuccessState) && !(iFinAppletStateManager.getCurrentFinAppletState() instanceof FinAppletFailureState) && !(iFinAppletStateManager.getCurrentFinAppletState() instanceof FinAppletPageFailureState);
        }
    }

    void transitionState(@NotNull String event);

    void transitionToCheckUpdateState(@NotNull FinAppInfo finAppInfo, @NotNull FinApplet finApplet, @NotNull FinAppletEventCallback finAppletEventCallback);

    void transitionToColdStartState();

    void transitionToCryptDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback);

    void transitionToDirectDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback);

    void transitionToFailureState(@NotNull Error error, boolean alert);

    void transitionToHotStartState();

    void transitionToNormalDownloadState(@NotNull FinAppInfo finAppInfo, @NotNull FinAppletEventCallback finAppletEventCallback);

    void transitionToPageFailureState(@NotNull PageCore pageCore, @NotNull Error error);

    void transitionToPageLoadState(boolean isHotStart);

    void transitionToServiceLoadState();

    void transitionToServiceReadyState(@NotNull OnEventListener onEventListener, @Nullable String params);

    void transitionToServiceStartState(@NotNull OnEventListener onEventListener, @Nullable String params);

    void transitionToSuccessState(@NotNull String startType, @NotNull String pagePath);

    @NotNull
    IFinAppletState getCurrentFinAppletState();

    boolean isInFailureState();

    boolean isInServiceStartState();

    boolean isLoading();
}
