package com.syvonix.lib.applet.page;

import com.syvonix.lib.applet.display.MainHandler;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\b\b\u0016\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u0004H\u0016J \u0010\u000e\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u00042\u0006\u0010\u000f\u001a\u00020\u00042\u0006\u0010\u0010\u001a\u00020\u0006H\u0016J\u0010\u0010\u0011\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\u0004H\u0016J\u0006\u0010\u0012\u001a\u00020\fJ\u000e\u0010\u0013\u001a\u00020\f2\u0006\u0010\t\u001a\u00020\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\t\u001a\u0004\u0018\u00010\nX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0014", d2 = {"Lcom/syvonix/lib/applet/page/KeyboardWatchDog;", "Lcom/syvonix/lib/applet/page/KeyboardHeightObserver;", "()V", "currentHeight", "", "isWatching", "", "notifyTask", "Ljava/lang/Runnable;", "provider", "Lcom/syvonix/lib/applet/page/KeyboardHeightProvider;", "onKeyboardClosed", "", "height", "onKeyboardHeightChanged", "orientation", "isOpen", "onKeyboardOpen", "unwatch", "watch", "finapplet_release"}, k = 1, mv = {1, 1, 16})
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
                if (height > 0) {
                    KeyboardWatchDog.this.onKeyboardOpen(KeyboardWatchDog.this.currentHeight);
                } else {
                    KeyboardWatchDog.this.onKeyboardClosed(KeyboardWatchDog.this.currentHeight);
                }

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
