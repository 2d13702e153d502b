/*
 * Keeps a per-applet debug flag in the shared preferences file applet_debug, keyed by the applet
 * id given at construction; each method reopens that file through the stored context rather than
 * holding it.
 */
package com.syvonix.lib.applet.modules.applet_debug;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

/**
 * 小程序单独开启debug的管理类
 *
 * Applet single debug management class
 */
public final class AppletDebugManager {

    private final Context context;
    private final String appId;

    public AppletDebugManager(@NotNull Context context, @NotNull String appId) {
        this.context = context;
        this.appId = appId;
    }

    public void setEnableDebug(boolean enableDebug) {
        SharedPreferences sp = context.getSharedPreferences("applet_debug", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(appId, enableDebug);
        // apply writes to disk asynchronously, but isEnableDebug in this process sees the new
        // value at once.
        editor.apply();
    }

    public boolean isEnableDebug() {
        SharedPreferences sp = context.getSharedPreferences("applet_debug", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(appId, false);
    }

    /**
     * Clears the whole file, removing the flags of every applet id, not only this one.
     */
    public void clearEnableDebug() {
        SharedPreferences sp = context.getSharedPreferences("applet_debug", Context.MODE_MULTI_PROCESS);
        sp.edit().clear().apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    static {
        new Companion();
    }
}
