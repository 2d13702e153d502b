/*
 * Entry points for loading an applet, one for each kind of load, each taking the app info that
 * describes the applet to start.
 */
package com.syvonix.lib.applet.main.load;

import com.syvonix.lib.applet.client.FinAppInfo;

import org.jetbrains.annotations.NotNull;

public interface IFinAppletLoadEntry {

    void loadReviewApplet(@NotNull FinAppInfo finAppInfo);

    void loadTemporaryApplet(@NotNull FinAppInfo finAppInfo);

    void loadTrialApplet(@NotNull FinAppInfo finAppInfo);

    void loadAppletInAssets(@NotNull FinAppInfo finAppInfo);

    void loadDevelopmentApplet(@NotNull FinAppInfo finAppInfo);

    void loadLocalApplet(@NotNull FinAppInfo finAppInfo);

    void loadReleaseApplet(@NotNull FinAppInfo finAppInfo);

}
