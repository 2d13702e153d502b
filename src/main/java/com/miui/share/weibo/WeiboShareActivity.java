/*
 * Runs the Weibo SDK share flow inside its own activity. onCreate builds a WeiboShare from the
 * configuration Bundle in the launching intent, starts authorization, and on success shares the
 * intent's content. onActivityResult routes results to WeiboShare by request code: share results,
 * after which the activity finishes, and auth results. The share outcome comes back through this
 * activity's WbShareCallback methods and goes to ShareResultManager under the Weibo SDK share type
 * as OK, canceled or failed.
 */
package com.miui.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.share.ShareIntent;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * A {@link Activity} to handle callback from weibo
 */
public class WeiboShareActivity extends Activity implements WbShareCallback {
    private static final String TAG = "MiuiShare";
    /**
     * Null when the launching intent lacks a usable configuration; onActivityResult then ignores
     * every result.
     */
    private WeiboShare mWeiboShare;

    /**
     * Returns null when the config Bundle is missing or the app key, redirect URL or scope is
     * empty (for example, a config with an empty scope); onCreate then starts nothing.
     */
    private WeiboShare initWeiboAuth() {
        Bundle shareConfig = getIntent().getBundleExtra("com.miui.share.extra.config");
        if (shareConfig == null) {
            return null;
        }
        final String appKey = shareConfig.getString("weibo_app_key");
        final String redirectUrl = shareConfig.getString("weibo_redirect_url");
        final String scope = shareConfig.getString("weibo_scope");
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(redirectUrl)
            || TextUtils.isEmpty(scope)) {
            Log.e(TAG, "Invalid weibo auth params");
            return null;
        }
        return new WeiboShare(this, appKey, redirectUrl, scope);
    }

    private void notifyShareResult(int code) {
        Log.d(TAG, "WeiboShare shareResult - " + code);
        ShareResultManager.notifyShareResult(ShareType.SHARE_FLAG_WEIBO_SDK, code);
    }

    /**
     * ShareUtils pulls the title, default title, long URL, short URLs and bitmaps from the intent.
     * Only the first bitmap is passed on, and the short URLs are not used here.
     */
    private boolean share(final Intent intent) {
        return ShareUtils.shareIntent(this, intent,
                (title, defaultTitle, longUrl, shortUrls, bitmaps) -> {
                    Bitmap bitmap = bitmaps != null && !bitmaps.isEmpty() ? bitmaps.get(0) : null;
                    return mWeiboShare.share(title, defaultTitle, longUrl, bitmap);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "WeiboShareActivity.onActivityResult requestCode = " +
                requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (mWeiboShare != null) {
            // Request code 10001 goes to share-result handling, which reports through this
            // activity's WbShareCallback methods, and then the activity closes. 32973 goes to auth
            // handling, and the activity stays open because the auth callback decides what happens
            // next.
            switch (requestCode) {
                case 10001: {
                    mWeiboShare.handleShareResult(data, this);
                    finish();
                    break;
                }
                case 32973: {
                    mWeiboShare.handleSsoAuthResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    public void onCancel() {
        notifyShareResult(ShareIntent.RESULT_CODE_SHARE_RESULT_CANCELED);
    }

    @Override
    public void onComplete() {
        notifyShareResult(ShareIntent.RESULT_CODE_SHARE_RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured so the auth callback, which runs later, shares the original launching intent.
        final Intent intent = getIntent();
        mWeiboShare = initWeiboAuth();
        // When initialization failed, no auth starts and nothing is reported, and the activity
        // stays open.
        if (mWeiboShare != null) {
            // Sharing waits for successful authorization. A cancel or failure is reported as
            // canceled, not failed, and the activity finishes.
            mWeiboShare.ssoAuth(new WeiboShare.WeiboAuthCallback() {
                @Override
                public void onComplete() {
                    share(intent);
                }

                @Override
                public void onCancel() {
                    ShareResultManager.notifyShareResult(ShareType.SHARE_FLAG_WEIBO_SDK, ShareIntent.RESULT_CODE_SHARE_RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onFail() {
                    ShareResultManager.notifyShareResult(ShareType.SHARE_FLAG_WEIBO_SDK, ShareIntent.RESULT_CODE_SHARE_RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    @Override
    public void onError(UiError uiError) {
        notifyShareResult(ShareIntent.RESULT_CODE_SHARE_RESULT_FAILED);
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        // The new intent is also handed to the analytics helper.
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
