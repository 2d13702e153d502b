package com.syvonix.lib.applet.api;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;

import kotlin.jvm.functions.Function1;

/** What an API module asks of the mini-program that hosts it. */
public interface ApiListener {
    /**
     * The info of the mini-program this module serves.
     */
    FinAppInfo getAppInfo();

    /** Runs api with the main process's server, once the mini-program is bound to it. */
    void invokeAidlServerApi(String apiName, Function1<? super IFinAppAidlServer, ?> api);

    /** Where the running applet keeps its files. */
    default AppConfig getAppConfig() {
        // Resolves through the process-wide runtime instance, so every module in a process shares
        // one config unless an implementation overrides this.
        return AppletRuntime.Companion.getInstance().getAppConfig();
    }
}
