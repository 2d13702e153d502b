package com.syvonix.lib.applet.appinfo;

import h.c3.w.k0;

import java.io.File;
import java.io.FilenameFilter;

import k.g.a.d_2;
import k.g.a.e_2;

final class ArchiveNameFilter implements FilenameFilter {
    final String $appletType;

    ArchiveNameFilter(String appletType) {
        this.$appletType = appletType;
    }

    @Override
    public final boolean accept(@e_2 File file, @d_2 String name) {
        return k0.a((Object) this.$appletType, (Object) name);
    }
}
