/*
 * Supplies the initializer that lazily builds a FinRequestManager for downloaded framework archive
 * files.
 */
package com.syvonix.lib.applet.framework;

import com.syvonix.lib.applet.request.FinRequestManager;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class DownloadManagerFactory extends Lambda<FinRequestManager<File>> implements Function0<FinRequestManager<File>> {
    public static final DownloadManagerFactory INSTANCE = new DownloadManagerFactory();

    DownloadManagerFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final FinRequestManager<File> invoke() {
        // Each call makes a new manager, so a Lazy that invokes it once keeps one manager per
        // owner.
        return new FinRequestManager<>();
    }
}
