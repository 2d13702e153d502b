package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.rest.request.FinRequestManager;

import h.c3.w.m0;

import java.io.File;

import k.g.a.d_2;

final class RequestQueueFactory extends m0<FinRequestManager<File>> implements h.c3.v.a<FinRequestManager<File>> {
    public static final RequestQueueFactory INSTANCE = new RequestQueueFactory();

    RequestQueueFactory() {
        super(0);
    }

    @Override
    @d_2
    public final FinRequestManager<File> invoke() {
        return new FinRequestManager<>();
    }
}
