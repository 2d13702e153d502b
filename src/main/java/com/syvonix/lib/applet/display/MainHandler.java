/*
 * Holds one Handler bound to the main looper, created at class load, letting any thread post work
 * to the UI thread.
 */
package com.syvonix.lib.applet.display;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class MainHandler {
    public static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {

    }

    @NotNull
    public static Handler getHandler() {
        return handler;
    }

    @NotNull
    private static final Handler handler = new Handler(Looper.getMainLooper());
}
