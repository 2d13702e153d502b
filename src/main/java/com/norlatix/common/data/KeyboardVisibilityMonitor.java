package com.norlatix.common.data;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window of a view and tells when the system soft keyboard shows or hides (the
 * visible frame loses or regains more than a quarter of the root view's height).
 */
public class KeyboardVisibilityMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final View view;
    private KeyboardVisibilityListener listener;
    private boolean visible;
    private boolean started;

    public KeyboardVisibilityMonitor(View view) {
        this.view = view;
    }

    public void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
        // Registers with the view tree only once, on the first non-null listener. A later null
        // listener keeps the registration and only mutes the callback.
        if (!started && listener != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            started = false;
        }
    }

    @Override
    public void onGlobalLayout() {
        View root = view.getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // Keyboard counts as shown when the visible frame is over a quarter shorter than the root,
        // e.g. root 2000 px, frame 1200 px: 800 > 500. The quarter uses integer division.
        boolean nowVisible = root.getHeight() - frame.height() > root.getHeight() / 4;
        // Starts as hidden, so a first layout without the keyboard sends nothing.
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }
}
