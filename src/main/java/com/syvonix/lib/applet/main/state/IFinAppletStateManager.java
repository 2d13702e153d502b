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


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 小程序状态转移管理接口
 */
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
