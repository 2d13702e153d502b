/*
 * Helpers that act on views for screen-reader users: a delayed focus announcement, content
 * descriptions with spaced-out letters, and descriptions set only when accessibility is on.
 * isAccessibilityEnabled is the shared check, and sendFocusEvent runs its delayed work through a
 * static main-thread Handler.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.lang.ref.WeakReference;

public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";

    /**
     * Bound to the main looper, so delayed runnables always run on the UI thread whichever thread
     * posted them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * android.view.accessibility.AccessibilityEvent#TYPE_VIEW_FOCUSED
     */
    private static final int TYPE_VIEW_FOCUSED = 8;

    /**
     * 1.5秒后 send forceFocus
     */
    public static void sendFocusEvent(View currentView) {
        // 当talkback被激活时，send forceFocus
        if (!isAccessibilityEnabled(currentView.getContext())) {
            return;
        }

        Log.d(TAG, "TalkBack is Active");
        // The weak reference lets the view be collected if its screen goes away during the 1.5 s
        // delay; the runnable then does nothing.
        final WeakReference<View> viewRef = new WeakReference<View>(currentView);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View currentView = viewRef.get();
                if (currentView != null) {
                    currentView.sendAccessibilityEvent(TYPE_VIEW_FOCUSED);
                }
            }
        }, 1500);
    }

    /**
     * 同Description但是会在字符中间添加空格
     */
    public static void setSpacedDescription(View v, String name) {
        if (TextUtils.isEmpty(name) || v == null) {
            return;
        }
        // The regex appends a space after every character except the last, so "abc" becomes "a b
        // c".
        name = name.replaceAll(".(?!$)", "$0 ");
        v.setContentDescription(name);
    }

    /**
     * 同Description但是会首先判断talkback是否开启
     */
    public static void setDescriptionIfEnabled(View v, String name) {
        if (TextUtils.isEmpty(name) || v == null) {
            return;
        }

        if (isAccessibilityEnabled(v.getContext())) {
            v.setContentDescription(name);
        }
    }

    /**
     * 是否开启talkback
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        if (am == null) {
            return false;
        }

        // Both must hold: accessibility is enabled and touch exploration is on; an enabled service
        // without touch exploration counts as off.
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
