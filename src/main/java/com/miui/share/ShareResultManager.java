/*
 * Keeps the share result listener behind a weak reference and reports each result to it by
 * provider name.
 */
package com.miui.share;

import java.lang.ref.WeakReference;

public class ShareResultManager {
    private static WeakReference<OnShareResultListener> sShareResultListenerRef;

    private ShareResultManager() {
    }

    public static void notifyShareResult(int shareFlag, int result) {
        // A collected listener is skipped silently, so callers must keep their own strong
        // reference; flags without a name pass null.
        if (sShareResultListenerRef != null && sShareResultListenerRef.get() != null) {
            sShareResultListenerRef.get().onShareResult(ShareType.toString(shareFlag), result);
        }
    }

    static void setShareResultListener(OnShareResultListener listener) {
        sShareResultListenerRef = (null == listener) ? null : new WeakReference<OnShareResultListener>(
                listener);
    }
}
