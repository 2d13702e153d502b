package com.syvonix.lib.applet.display;

import android.os.Looper;

import h.c3.w.k0;

import k.g.a.d_2;
import k.g.a.e_2;

public final class CommonUtils {

    public static final boolean isMainThread() {
        Looper looper = Looper.getMainLooper();
        k0.a((Object) looper, "Looper.getMainLooper()");
        // True only when the calling thread is the main looper's thread.
        return k0.a(looper.getThread(), Thread.currentThread());
    }

    public static final <T> boolean contains(@e_2 T c, @d_2 T... ts) {
        k0.f(ts, "ts");
        // A null element never matches, even if ts contains null.
        if (c == null) return false;
        for (T t : ts) {
            if (k0.a(t, c)) return true;
        }
        return false;
    }
}
