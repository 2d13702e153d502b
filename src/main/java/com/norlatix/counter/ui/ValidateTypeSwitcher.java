/*
 * Keeps one registered view per VerifyType visible at a time, switching either at once or after
 * 1500 ms through a Handler. showByResult delays the switch only for an ERROR reason and requests
 * focus unless the reason is CANCELED. At most one delayed switch is pending: a new delayed
 * request replaces it, and an immediate switch or cancelPending removes it. A type must be
 * registered before it is shown.
 */
package com.norlatix.counter.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.counter.verify.VerifyType;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证方式控件切换，加延时
 */
public class ValidateTypeSwitcher {
    private static final String TAG = "ValidateTypeSwitcher";

    public enum SwitchMode {
        DIRECT_SWITCH,
        DELAY_SWITCH,
    }

    /**
     * Posted task that later performs the same switch as showDirect.
     */
    private class DelayedShowTask implements Runnable {
        private VerifyType type;
        private boolean focusView;

        DelayedShowTask(VerifyType type, boolean focusView) {
            this.type = type;
            this.focusView = focusView;
        }

        @Override
        public void run() {
            showDirect(type, focusView);
        }
    }

    private static final int DELAY_MS = 1500;

    private Map<VerifyType, View> viewsByType = new HashMap<>();
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so create this
     * object on a thread that has one.
     */
    private final Handler handler = new Handler();
    private DelayedShowTask pendingShow;

    public SwitchMode resolveSwitchMode(ValidateReason reason) {
        if(reason == ValidateReason.ERROR) {
            return SwitchMode.DELAY_SWITCH;
        } else {
            return SwitchMode.DIRECT_SWITCH;
        }
    }

    public void showByResult(VerifyType type, ValidateReason reason) {
        SwitchMode mode = resolveSwitchMode(reason);
        if(reason == ValidateReason.CANCELED) {
            show(type, mode, false);
        } else {
            show(type, mode, true);
        }
    }

    /**
     * 切换控件显示
     * @param type 控件类型
     * @param switchMode 切换模式
     * @param focus 是否requestFocus
     */
    public void show(VerifyType type, SwitchMode switchMode, boolean focus) {
        Log.d(TAG, "show:" + type);
        if(switchMode == SwitchMode.DIRECT_SWITCH) {
            showDirect(type, focus);
        } else if(switchMode == SwitchMode.DELAY_SWITCH) {
            showDelayed(type, focus);
        }
    }

    private void hideAllViews() {
        for (View view : viewsByType.values()) {
            view.setVisibility(View.GONE);
        }
    }

    private void showDelayed(VerifyType type, boolean focus) {
        Log.d(TAG, "handleDelayShow:" + type);
        if(pendingShow != null) {
            // Two ERROR results 500 ms apart show only the second type, 1500 ms after the second
            // call.
            handler.removeCallbacks(pendingShow);
        }
        pendingShow = new DelayedShowTask(type, focus);
        handler.postDelayed(pendingShow, DELAY_MS);
    }

    private void showDirect(VerifyType type, boolean focus) {
        Log.d(TAG, "handleDirectShow:" + type);
        // Clears any pending delayed switch so it cannot later override this immediate one.
        if(pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        hideAllViews();
        // An unregistered type returns null here and makes setVisibility throw.
        View view = viewsByType.get(type);
        view.setVisibility(View.VISIBLE);
        if(focus) {
            view.requestFocus();
        }
    }

    public void registerView(VerifyType type, View view) {
        viewsByType.put(type, view);
    }

    /**
     * Call when the views go away so a posted switch does not run afterwards.
     */
    public void cancelPending() {
        if(pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }
}
