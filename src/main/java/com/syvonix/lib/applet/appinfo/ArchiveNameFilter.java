/*
 * Filters a directory listing down to the entry whose name equals the applet type, for example
 * "release"; the parent directory argument is ignored.
 */
package com.syvonix.lib.applet.appinfo;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FilenameFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ArchiveNameFilter implements FilenameFilter {
    final String appletType;

    ArchiveNameFilter(String appletType) {
        this.appletType = appletType;
    }

    @Override
    public final boolean accept(@Nullable File file, @NotNull String name) {
        return Intrinsics.areEqual(this.appletType, name);
    }
}
