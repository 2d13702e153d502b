/*
 * Sends shares through the Weibo SDK path by starting WeiboShareActivity. shareIntent rebuilds the
 * intent and passes it, with the share configuration Bundle, to the static share method. The
 * Bundle goes under the extra key that WeiboShareActivity reads to get the app key, redirect URL
 * and scope, so both sides must use the same key string.
 */
package com.miui.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.miui.share.R;
import com.miui.share.ShareDelegate;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;

/**
 * Launch weibo SDK share intent
 */
public class WeiboSdkShareDelegate extends ShareDelegate {
    private static final String TAG = "MiuiShare";

    public WeiboSdkShareDelegate(Bundle shareConfiguration) {
        super(ShareType.SHARE_FLAG_WEIBO_SDK, shareConfiguration);
    }

    /**
     * Reuses the given intent by retargeting it at WeiboShareActivity, so any component it named
     * before is replaced.
     */
    public static void share(Activity activity, Intent intent, Bundle config) {
            intent.setClass(activity, WeiboShareActivity.class);
            intent.putExtra("com.miui.share.extra.config", config);
            activity.startActivity(intent);
    }

    @Override
    public Drawable getIcon(Intent intent) {
        return mActivity.getResources().getDrawable(R.drawable.icon_weibo);
    }

    @Override
    protected boolean shareIntent(Intent intent) {
        share(mActivity, ShareUtils.newShareIntent(intent), mShareConfiguration);
        // Returns true as soon as the activity is started; WeiboShareActivity reports the real
        // outcome later.
        return true;
    }

    @Override
    protected String getPackageName() {
        return "com.sina.weibo";
    }
}
