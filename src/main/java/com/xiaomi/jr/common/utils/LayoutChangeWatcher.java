/*
 * Runs a one-shot task after a watched view's layout changes. The constructor registers a global
 * layout listener on the view. Each layout pass compares the view's width, height and display mode
 * with the last values seen. Only when one differs does it record the new values and run, then
 * clear, the task stored by setPendingTask. A task set while nothing changes waits for the next
 * differing pass, and detachListener removes the listener.
 */
package com.xiaomi.jr.common.utils;

import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public class LayoutChangeWatcher {

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final View view;
    private Runnable pendingTask;

    public LayoutChangeWatcher(@NonNull View view, String info) {
        this.view = view;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastWidth;
            private int lastHeight;
            // Compared by reference, and always null below API 23 (Android M).
            private Object lastDisplayMode;

            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();
                Display display = view.getDisplay();
                // If the view has no display, the last mode is reused, so losing the display alone
                // does not count as a change.
                Object currentDisplayMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (display != null ? display.getMode() : lastDisplayMode) : null;
                MifiLog.d("[TestLayout] layout-" + info + ": width=" + width + ", mW=" + lastWidth + ". height=" + height + ", mH=" + lastHeight + ", display=" + (currentDisplayMode == null ? 0 : currentDisplayMode.hashCode()) + ", mDisplay=" + (lastDisplayMode == null ? 0 : lastDisplayMode.hashCode()));
                // The sizes start at 0, so the first pass with a nonzero size counts as a change.
                if (width != lastWidth || height != lastHeight || currentDisplayMode != lastDisplayMode) {
                    lastWidth = width;
                    lastHeight = height;
                    lastDisplayMode = currentDisplayMode;
                    if (pendingTask != null) {
                        MifiLog.d("[TestLayout] layout-" + info + " run task");
                        pendingTask.run();
                        pendingTask = null;
                    }
                }
            }
        };
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setPendingTask(Runnable runnable) {
        pendingTask = runnable;
    }

    public void detachListener() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
