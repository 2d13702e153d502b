package com.syvonix.lib.applet.main.event;

import org.jetbrains.annotations.NotNull;

/**
 * What the download states and the framework loader report of an applet start: each step's event
 * ("get_applet_info_start", "download_applet_done"...), and the outcome of the info request and of
 * the package download. The flag of each says whether the start's state follows the report.
 */
public interface IFinAppletEventCallback {

    /**
     * transitionState false only records the event and leaves the start's current state as it is.
     */
    void onAppletEvent(@NotNull String event, boolean transitionState);

    void onGetAppletInfoSuccess(boolean transitionState, boolean hasNewVersion);

    /**
     * title and message describe the failure; they are non-null strings.
     */
    void onGetAppletInfoFailure(boolean transitionState, @NotNull String title, @NotNull String message);

    void onDownloadAppletSuccess(boolean transitionState);

    void onDownloadAppletFailure(boolean transitionState, @NotNull String title, @NotNull String message);
}
