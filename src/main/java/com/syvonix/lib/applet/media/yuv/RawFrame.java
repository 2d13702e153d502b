package com.syvonix.lib.applet.media.yuv;

import h.c3.w.k0;

import k.g.a.d_2;

public class RawFrame {
    @d_2
    private final byte[] data;

    /**
     * Width, height and rotation are checked by nothing here and are not stored.
     */
    public RawFrame(@d_2 byte[] data, int width, int height, int rotation) {
        k0.f(data, "data");
        this.data = data;
    }

    @d_2
    public final byte[] getData() {
        return this.data;
    }
}
