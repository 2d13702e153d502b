package com.syvonix.lib.applet.display;

import h.c3.w.k0;

import k.g.a.e_2;

public final class BooleanUtils {

    public static final boolean isFalse(@e_2 Boolean b) {
        // Only an explicit false counts, so null is neither false nor true here.
        return k0.a(b, false);
    }

    public static final boolean isNotFalse(@e_2 Boolean b) {
        return !isFalse(b);
    }

    public static final boolean isNotTrue(@e_2 Boolean b) {
        return !k0.a(b, Boolean.valueOf(true));
    }

}
