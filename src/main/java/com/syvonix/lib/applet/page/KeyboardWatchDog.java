/*
 * Debounces keyboard height reports from a KeyboardHeightProvider and turns them into open or
 * closed callbacks. watch registers this object as an observer and unwatch removes it. Each height
 * change reposts one shared Runnable on the main handler 50 ms later and cancels any pending post
 * first, so only the last height in a burst reaches onKeyboardOpen or onKeyboardClosed. Subclasses
 * must override both callbacks, because the base versions throw.
 */
package com.syvonix.lib.applet.page;

import com.syvonix.lib.applet.display.MainHandler;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public class KeyboardWatchDog implements KeyboardHeightObserver {
    private KeyboardHeightProvider provider;
    private int currentHeight;
    private boolean isWatching;

    private final Runnable notifyTask;

    public KeyboardWatchDog() {
        currentHeight = -1;
        notifyTask = (Runnable) (new Runnable() {
            @Override
            public final void run() {
                int height = KeyboardWatchDog.this.currentHeight;
                // Any height of zero or less counts as closed, including the initial -1.
                if (height > 0) {
                    KeyboardWatchDog.this.onKeyboardOpen(KeyboardWatchDog.this.currentHeight);
                } else {
                    KeyboardWatchDog.this.onKeyboardClosed(KeyboardWatchDog.this.currentHeight);
                }

                // Cleared once delivery is done, so the next report posts without trying to remove
                // a task that has already run.
                KeyboardWatchDog.this.isWatching = false;
            }
        });
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation, boolean isOpen) {
        // Debounce: only the last height reported within 50 ms is delivered.
        if (this.isWatching) {
            MainHandler.getHandler().removeCallbacks(this.notifyTask);
        }

        MainHandler.getHandler().postDelayed(this.notifyTask, 50L);
        this.isWatching = true;
        this.currentHeight = height;
    }

    @Override
    public void onKeyboardStateChanged(int state, int stateSource) {
        // Passes straight to the interface's default handling, so state changes are not debounced
        // the way height changes are.
        KeyboardHeightObserver.DefaultImpls.onKeyboardStateChanged(this, state, stateSource);
    }

    public final void watch(@NotNull KeyboardHeightProvider provider) {
        Intrinsics.checkParameterIsNotNull(provider, "provider");
        this.provider = provider;
        provider.addObserver(this);
    }

    public final void unwatch() {
        KeyboardHeightProvider current = this.provider;
        if (current != null) {
            current.removeObserver(this);
        }

        this.provider = (KeyboardHeightProvider) null;
    }

    // Meant to be overridden; the base implementation throws.
    public void onKeyboardOpen(int height) {
        throw null;
    }

    // Meant to be overridden; the base implementation throws.
    public void onKeyboardClosed(int height) {
        throw null;
    }

}
