/*
 * Picks the load path for an applet from its app info and hands it to the applet state manager,
 * passing along the event callback given at construction. Review, trial, development and release
 * loads first remove any stored archive for the app, then enter a download state. Local loads
 * check for an already downloaded applet before choosing between direct download and update
 * checking. Temporary and asset loads start no download and instead close the applet and clear the
 * loading UI. Every collaborator is reached afresh through the activity's container on each call.
 */
package com.syvonix.lib.applet.main.load;

import com.syvonix.lib.applet.appinfo.FinAppDownloader;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppletContainer;
import com.syvonix.lib.applet.main.event.FinAppletEventCallback;
import com.syvonix.lib.applet.main.state.IFinAppletStateManager;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.FileUtils;

import kotlin.text.StringsKt;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class FinAppletLoadEntry implements IFinAppletLoadEntry {

    private final FinAppHomeActivity activity;
    private final FinAppletEventCallback finAppletEventCallback;

    public FinAppletLoadEntry(@NotNull FinAppHomeActivity activity,
                              @NotNull FinAppletEventCallback finAppletEventCallback) {
        this.activity = activity;
        this.finAppletEventCallback = finAppletEventCallback;
    }

    /**
     * The accessors below re-read the chain activity → container → loader on every call rather
     * than caching it, so they follow whatever the activity currently returns.
     */
    private FinAppDownloader finAppDownloader() {
        return finAppletLoader().getFinAppDownloader();
    }

    private FinAppletContainer finAppletContainer() {
        return activity.getFinAppletContainer();
    }

    private IFinAppletLoader finAppletLoader() {
        return finAppletContainer().getFinAppletLoader();
    }

    private IFinAppletStateManager finAppletStateManager() {
        return finAppletLoader().getFinAppletStateManager();
    }

    @Override
    public void loadReviewApplet(@NotNull FinAppInfo finAppInfo) {
        // The stored archive is removed before the state change, so the download state that
        // follows starts without it.
        deleteAppletArchiveFiles(finAppInfo);

        // Apps flagged as from the manager take the crypt download path; all others take the
        // normal download path.
        if (finAppInfo.isFromManager()) {
            finAppletStateManager().transitionToCryptDownloadState(finAppInfo, finAppletEventCallback);
        } else {
            finAppletStateManager().transitionToNormalDownloadState(finAppInfo, finAppletEventCallback);
        }
    }

    @Override
    public void loadTemporaryApplet(@NotNull FinAppInfo finAppInfo) {
        // No download happens here: the applet is closed, container state is reset, the navigation
        // bar is hidden (its second argument is true when the container has not loaded), and the
        // loading indicator is stopped and hidden.
        finAppletContainer().closeApplet(finAppInfo);
        finAppletContainer().resetState();
        finAppletContainer().getNavigationBar().setVisible(false, !finAppletContainer().isLoaded());
        finAppletLoader().setLoading(false, false);
        finAppletLoader().setLoadingVisible(false);
    }

    @Override
    public void loadTrialApplet(@NotNull FinAppInfo finAppInfo) {
        deleteAppletArchiveFiles(finAppInfo);

        finAppletStateManager().transitionToCryptDownloadState(finAppInfo, finAppletEventCallback);
    }

    /**
     * Deletes only the one archive file named by the app type inside the app's archive directory;
     * for app id "a1" and type "trial" that is the file "trial" in a1's archive directory. The
     * method returns quietly on a null or blank id or type, or when that directory is absent.
     */
    public void deleteAppletArchiveFiles(@NotNull FinAppInfo finAppInfo) {
        String appId = finAppInfo.getAppId();

        if (appId == null || StringsKt.isBlank(appId)) return;

        File appArchiveDir = AppletStoreUtils.getAppletArchiveDir(
                activity, finAppletContainer().getAppletStoreDir(), appId);
        if (!appArchiveDir.exists() || !appArchiveDir.isDirectory()) return;

        final String appType = finAppInfo.getAppType();
        if (appType == null || StringsKt.isBlank(appType)) return;

        // 删除保存的该（离线）同步小程序的包
        File appArchiveFile = new File(appArchiveDir, appType);

        if (appArchiveFile.exists()) {
            FileUtils.deleteFile(appArchiveFile.getAbsolutePath());
        }
    }

    @Override
    public void loadAppletInAssets(@NotNull FinAppInfo finAppInfo) {
        // Asset applets take the temporary path, so they trigger no download.
        loadTemporaryApplet(finAppInfo);
    }

    @Override
    public void loadDevelopmentApplet(@NotNull FinAppInfo finAppInfo) {
        deleteAppletArchiveFiles(finAppInfo);

        finAppletStateManager().transitionToCryptDownloadState(finAppInfo, finAppletEventCallback);
    }

    @Override
    public void loadLocalApplet(@NotNull FinAppInfo finAppInfo) {
        // Looks up a downloaded copy by app id and type; with none it downloads directly,
        // otherwise it checks that copy for updates.
        FinApplet applet = finAppDownloader()
                .getDownloadedApplet(finAppInfo.getAppId(), finAppInfo.getAppType());

        if (applet == null) {
            FinAppTrace.d("FinAppletLoadEntry", "startApplet applet : null");
            finAppletStateManager().transitionToDirectDownloadState(finAppInfo, finAppletEventCallback);
        } else {
            FinAppTrace.d("FinAppletLoadEntry", "startApplet applet : not null");
            finAppletStateManager().transitionToCheckUpdateState(finAppInfo, applet, finAppletEventCallback);
        }
    }

    @Override
    public void loadReleaseApplet(@NotNull FinAppInfo finAppInfo) {
        deleteAppletArchiveFiles(finAppInfo);

        finAppletStateManager().transitionToDirectDownloadState(finAppInfo, finAppletEventCallback);
    }
}
