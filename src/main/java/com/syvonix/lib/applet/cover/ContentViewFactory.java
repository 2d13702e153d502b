/*
 * Builds a new FrameLayout on the stored Context each time it is invoked, which lets it serve as
 * the initializer for a Kotlin lazy delegate.
 */
package com.syvonix.lib.applet.cover;

import android.content.Context;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.annotations.NotNull;

final class ContentViewFactory extends Lambda<FrameLayout> implements Function0<FrameLayout> {
    final Context context;

    ContentViewFactory(Context context) {
        // Arity 0 matches Function0, because invoke takes no arguments.
        super(0);
        this.context = context;
    }

    @Override
    @NotNull
    public final FrameLayout invoke() {
        return new FrameLayout(this.context);
    }
}
