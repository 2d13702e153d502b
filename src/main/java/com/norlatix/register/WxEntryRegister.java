/*
 * One shared instance holds two WXEntryCallback slots, MiniProPay and WxPay, each through a weak
 * reference, so registering never keeps a callback alive.
 */
package com.norlatix.register;

import java.lang.ref.WeakReference;

public class WxEntryRegister {
    private static final WxEntryRegister sInstance = new WxEntryRegister();
    private WeakReference<WXEntryCallback> mMiniProPayCallbackRef;
    private WeakReference<WXEntryCallback> mWxPayCallbackRef;

    public static WxEntryRegister get() {
        return sInstance;
    }
    /**
     * A null callback is ignored and leaves any earlier registration in place.
     */
    public void registerMiniProPayCallback(WXEntryCallback callback) {
        if (callback == null) {
            return;
        }
        mMiniProPayCallbackRef = new WeakReference<>(callback);
    }
    public void registerWxPayCallback(WXEntryCallback callback) {
        if (callback == null) {
            return;
        }
        mWxPayCallbackRef = new WeakReference<>(callback);
    }

    /**
     * Clearing the reference makes the matching getter return null, as it also does when nothing
     * was registered or the callback was collected.
     */
    public void unregisterMiniProPayCallback() {
        if (mMiniProPayCallbackRef != null) {
            mMiniProPayCallbackRef.clear();
        }
    }
    public void unregisterWxPayCallback() {
        if (mWxPayCallbackRef != null) {
            mWxPayCallbackRef.clear();
        }
    }

    public WXEntryCallback getMiniProPayCallback() {
        return mMiniProPayCallbackRef == null ? null : mMiniProPayCallbackRef.get();
    }
    public WXEntryCallback getWxPayCallback() {
        return mWxPayCallbackRef == null ? null : mWxPayCallbackRef.get();
    }
}
