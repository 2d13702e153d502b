/*
 * Builds a new InnerAudioContextManager for the stored activity on each invoke; AudioModule wraps
 * it in LazyKt.lazy, so it runs at most once, on first access.
 */
package com.syvonix.lib.applet.api.media;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class InnerAudioContextManagerProvider extends Lambda<InnerAudioContextManager> implements Function0<InnerAudioContextManager> {
    final FinAppHomeActivity activity;

    InnerAudioContextManagerProvider(FinAppHomeActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    @NotNull
    public final InnerAudioContextManager invoke() {
        return new InnerAudioContextManager(this.activity);
    }
}
