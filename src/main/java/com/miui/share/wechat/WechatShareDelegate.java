/*
 * Share target for Wechat chats or the timeline, working through a WechatShare helper built from
 * the configured Wechat app id. The helper is created lazily on first use. Availability checks,
 * the share itself, results and close all go through that one instance.
 */
package com.miui.share.wechat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.share.R;
import com.miui.share.ShareDelegate;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;

public class WechatShareDelegate extends ShareDelegate {
    private WechatShare mWechatShare;

    public WechatShareDelegate(Bundle shareConfiguration, boolean timeline) {
        // Wechat timeline share flag : Wechat share flag
        super(timeline ? ShareType.SHARE_FLAG_WECHAT_SDK_TIMELINE : ShareType.SHARE_FLAG_WECHAT_SDK, shareConfiguration);
    }

    /**
     * Returns null while the configuration is null or wechat_app_id is empty. Nothing is cached in
     * that case, so each later call tries again. Once created, the helper is kept for the life of
     * this delegate.
     */
    private WechatShare getWechatShareHelper() {
        if (mWechatShare == null) {
            if (mShareConfiguration == null)
                return null;
            String appId = mShareConfiguration.getString("wechat_app_id");
            if (TextUtils.isEmpty(appId))
                return null;

            mWechatShare = new WechatShare(mActivity, appId);
        }

        return mWechatShare;
    }

    @Override
    public boolean isShareAvailable(Intent shareIntent) {
        WechatShare wechatShare = getWechatShareHelper();
        return wechatShare != null && wechatShare.isAvailable();
    }

    @Override
    protected boolean shareIntent(Intent shareIntent) {
        WechatShare wechatShare = getWechatShareHelper();
        if (wechatShare == null || !wechatShare.isAvailable()) {
            return false;
        }
        // A share subtype of 1 sends to Moments; every other subtype sends a chat share.
        boolean isMoments = ShareType.getShareSubType(mShareFlag) == 1;
        return wechatShare.shareIntent(mActivity, ShareUtils.newShareIntent(shareIntent), isMoments);
    }

    /**
     * Does nothing when the helper was never created, as before isShareAvailable or shareIntent.
     */
    @Override
    public void setResult(Intent data) {
        if (mWechatShare != null) {
            mWechatShare.setResult(data);
        }
    }

    @Override
    public void close() {
        if (mWechatShare != null) {
            // The helper gets a null result before the base close runs; with no helper, close only
            // runs the base close.
            mWechatShare.setResult(null);
        }
        super.close();
    }

    @Override
    public CharSequence getTitle() {
        // The timeline title and icon are used only for flag 65794; any other flag gets the base
        // title and the plain Wechat icon.
        if (mShareFlag == 65794) {
            return mActivity.getResources().getString(R.string.miuishare_wechat_timeline_title);
        } else {
            return super.getTitle();
        }
    }

    @Override
    public Drawable getIcon(Intent shareIntent) {
        if (mShareFlag == 65794) {
            return mActivity.getResources().getDrawable(R.drawable.icon_wechat_timeline);
        } else {
            return mActivity.getResources().getDrawable(R.drawable.icon_wechat);
        }
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }
}
