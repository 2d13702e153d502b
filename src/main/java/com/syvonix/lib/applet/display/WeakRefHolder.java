package com.syvonix.lib.applet.display;

import h.c3.w.k0;

import java.lang.ref.WeakReference;

import k.g.a.d_2;

public final class WeakRefHolder<T> {

    /**
     * The reference is only null-checked and is not stored.
     */
    public WeakRefHolder(@d_2 WeakReference<T> weakRef) {
        k0.f(weakRef, "weakRef");
    }
}
