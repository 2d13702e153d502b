/*
 * Share target for QQ or Qzone. It checks that the intent can be shared and that the configuration
 * holds a QQ app id, then starts QQShareActivity with that id and its share flag, and that
 * activity runs the SDK share.
 */
package com.miui.share.qq;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.share.R;
import com.miui.share.ShareDelegate;
import com.miui.share.ShareType;

public class QQShareDelegate extends ShareDelegate {

    public QQShareDelegate(Bundle shareConfiguration, boolean qzone) {
        // Qzone share flag : QQ share flag
        super(qzone ? ShareType.SHARE_FLAG_QQ_SDK_QZONE : ShareType.SHARE_FLAG_QQ_SDK, shareConfiguration);
    }

    @Override
    protected boolean shareIntent(Intent shareIntent) {
        if (!isShareAvailable(shareIntent))
            return false;
        // Without qq_app_id in the configuration, the target refuses to share even when the intent
        // passed isShareAvailable.
        String appId = mShareConfiguration.getString("qq_app_id");
        if (TextUtils.isEmpty(appId))
            return false;
        shareIntent.setClass(mActivity, QQShareActivity.class);
        shareIntent.putExtra("com.miui.share.extra.app_id", appId);
        shareIntent.putExtra("com.miui.share.extra.flag", mShareFlag);
        mActivity.startActivity(shareIntent);
        return true;
    }

    @Override
    public boolean isShareAvailable(Intent shareIntent) {
        // After the base check, only image types count, and only with non-empty EXTRA_TEXT.
        // "image/png" with text is accepted; "image/png" without text, "text/plain", "video/mp4"
        // and a null type are all refused.
        if (!super.isShareAvailable(shareIntent))
            return false;

        String mimeType = shareIntent.getType();
        if (mimeType != null) {
            if (mimeType.startsWith("text/")) {
                return false;
            } else if (mimeType.startsWith("image/")) {
                String text = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
                return !TextUtils.isEmpty(text);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public CharSequence getTitle() {
        // The Qzone title is used only for flag 65796; every other flag uses the base title.
        if (mShareFlag == 65796) {
            return mActivity.getResources().getString(R.string.miuishare_qzone_title);
        } else {
            return super.getTitle();
        }
    }

    @Override
    public Drawable getIcon(Intent shareIntent) {
        if (mShareFlag == 65796) {
            return mActivity.getResources().getDrawable(R.drawable.icon_qzone);
        } else {
            return mActivity.getResources().getDrawable(R.drawable.icon_qq);
        }
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mobileqq";
    }

}
