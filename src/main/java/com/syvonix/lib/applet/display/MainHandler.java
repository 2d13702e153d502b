package com.syvonix.lib.applet.display;

import android.os.Handler;
import android.os.Looper;

import k.g.a.d_2;

final class MainHandler {
    public static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {

    }

    @d_2
    public final Handler getHandler() {
        return handler;
    }

    @d_2
    private static final Handler handler = new Handler(Looper.getMainLooper());
}
