/*
 * Static helpers for WebView cookies and custom toasts. Each cookie method creates the
 * CookieSyncManager and starts syncing before it removes all, expired or session cookies from the
 * shared CookieManager. getWebViewCookieStrings syncs first and then reads the cookies for one
 * URL. Each toast inflates the fxc_kh_common_toast layout and fills its text view. It builds a
 * fresh Toast through getToast, which stores that Toast's default gravity and offsets in static
 * fields before the caller positions it.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.fxc.open.base.R;

/**
 * 基本的公共方法
 */
public class Common {
    /**
     * 默认的Toast的显示位置和偏移
     */
    private static int mDefaultGravity;
    /**
     * These offsets, like mDefaultGravity, are overwritten by every getToast call, so they always
     * hold the values of the most recently built Toast.
     */
    private static int mDefaultXOffset;
    private static int mDefaultYOffset;

    public static void clearAllCookies(Context pContext) {
        // createInstance must run before getInstance, because CookieSyncManager.getInstance throws
        // if no instance has been created yet.
        CookieSyncManager.createInstance(pContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
    }

    public static void clearExpiredCookies(Context pContext) {
        CookieSyncManager.createInstance(pContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeExpiredCookie();
    }

    public static void clearSessionCookies(Context pContext) {
        CookieSyncManager.createInstance(pContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

    private static Toast getToast(Context pContext) {
        // Built on the application context so the Toast does not hold on to an Activity passed in
        // as pContext.
        Toast lToast = new Toast(pContext.getApplicationContext());
        mDefaultGravity = lToast.getGravity();
        mDefaultXOffset = lToast.getXOffset();
        mDefaultYOffset = lToast.getYOffset();
        return lToast;
    }

    public static String getWebViewCookieStrings(Context pContext, String url) {
        // Syncing first lets the read see recent cookie changes; getCookie returns null when the
        // URL has no cookies.
        android.webkit.CookieSyncManager.createInstance(pContext).sync();
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public static void showToast(Context pContext, int pResId, int lDuration, int lGravity) {
        // Resolves the string resource and hands off to the String overload, which does the
        // inflating and showing.
        showToast(pContext, pContext.getString(pResId), lDuration, lGravity);
    }

    public static void showToastInCenter(Context pContext, String msg, int duration) {
        // Failures here, such as an inflation error, are caught and printed, so callers of tips
        // never see an exception, unlike callers of showToast.
        try {
            View layout = LayoutInflater.from(pContext).inflate(R.layout.fxc_kh_common_toast, null);
            TextView tips = (TextView) layout.findViewById(R.id.fxc_kh_toast_tips);
            tips.setText(msg);
            Toast lToast = getToast(pContext);
            // Center gravity with zero offsets replaces the defaults that getToast just captured.
            lToast.setGravity(Gravity.CENTER, 0, 0);
            lToast.setDuration(duration);
            lToast.setView(layout);
            lToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void tips(Context pContext, String msg) {
        showToastInCenter(pContext, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context pContext, String pTips, int lDuration, int lGravity) {
        View layout = LayoutInflater.from(pContext).inflate(R.layout.fxc_kh_common_toast, null);
        TextView tips = (TextView) layout.findViewById(R.id.fxc_kh_toast_tips);
        tips.setText(pTips);
        Toast lToast = getToast(pContext);
        // Gravity and offsets come from the defaults that getToast read from this same fresh
        // Toast, so it appears where a plain Toast would.
        lToast.setGravity(mDefaultGravity, mDefaultXOffset, mDefaultYOffset);
        lToast.setDuration(lDuration);
        lToast.setView(layout);
        lToast.show();
    }
}
