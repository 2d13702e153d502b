/*
 * Detects the soft keyboard showing and hiding from the height of the view's visible window frame,
 * checked on every global layout pass between startListening and stopListening. The height from
 * the first pass, and from each pass after an orientation change, becomes the baseline. An
 * orientation change is reported in place of a keyboard event. A later shrink of more than 200
 * pixels reports the keyboard as opened, with the shrink as its height. A growth of more than 200
 * reports it as closed, and the baseline moves only on those events.
 */
package com.xiaomi.jr.common.view;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听键盘显示隐藏
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardVisibilityCallback callback;
    private View view;
    private int lastHeight = 0;
    private int lastOrientation = 0;

    public KeyboardVisibilityListener(View view) {
        this.view = view;
    }

    /**
     * start listening
     */
    public void startListening() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * stop listening
     */
    public void stopListening() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);

        int currentHeight = r.height();
        int currentOrientation = view.getContext().getResources().getConfiguration().orientation;

        // ORIENTATION_UNDEFINED is 0, the field's start value, so the first pass only records the
        // orientation.
        if (lastOrientation == Configuration.ORIENTATION_UNDEFINED) {
            lastOrientation = currentOrientation;
        } else if (currentOrientation != lastOrientation) {
            lastOrientation = currentOrientation;
            // Resetting the baseline keeps the rotated frame height from being read as the
            // keyboard.
            lastHeight = currentHeight;
            if (callback != null) {
                callback.onOrientationChanged(currentOrientation);
            }
            return;
        }
        if (lastHeight == 0) {
            lastHeight = currentHeight;
            return;
        } else if (lastHeight == currentHeight) {
            return;
        }
        // Example: a baseline of 1800 and a frame of 1100 give 700, which reports opened with 700.
        // A frame of 1750 gives 50, below either threshold, so nothing is reported and the
        // baseline stays 1800.
        int heightDifference = lastHeight - currentHeight;
        if (heightDifference > 200) {
            lastHeight = currentHeight;
            if (callback != null) {
                callback.onKeyboardOpened(heightDifference);
            }
        } else if (heightDifference < -200) {
            lastHeight = currentHeight;
            if (callback != null) {
                callback.onKeyboardClosed();
            }
        }

    }

    /**
     * 设置回调监听
     *
     * @param callback
     */
    public void setCallback(KeyboardVisibilityCallback callback) {
        this.callback = callback;
    }

    public interface KeyboardVisibilityCallback {
        /**
         * 键盘打开
         *
         * @param keyboardHeight
         */
        void onKeyboardOpened(int keyboardHeight);

        /**
         * 键盘关闭
         */
        void onKeyboardClosed();

        /**
         * 视图方向改变
         *
         * @param newOrientation {@link Configuration#ORIENTATION_LANDSCAPE} or {@link Configuration#ORIENTATION_PORTRAIT}
         */
        void onOrientationChanged(int newOrientation);
    }
}
