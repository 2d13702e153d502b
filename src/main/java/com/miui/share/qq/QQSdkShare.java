/*
 * Sends a share to QQ or Qzone through the Tencent SDK. share checks that the activity can be
 * used, then hands the intent to ShareUtils.shareIntent with a callback. That callback gets the
 * title, summary, target URL and image URIs, creates a Tencent instance for the app id, turns the
 * URIs into URL strings and builds a Bundle with the QQ or Qzone builder. QQSdkShareUiListener
 * carries the share flag and turns each SDK callback into a result for ShareResultManager.
 */
package com.miui.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.share.ShareIntent;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

class QQSdkShare {
    private static final String TAG = "MiuiShareQQSdkShare";

    /**
     * Returns false when the activity is not available; otherwise returns what
     * ShareUtils.shareIntent returns. The callback returns false only when Tencent.createInstance
     * gives null. It returns true as soon as the SDK share call is made, whatever the user then
     * does, and the outcome arrives later through uiListener.
     */
    static boolean share(Activity activity, String appId, Intent shareIntent, boolean qzone, QQSdkShareUiListener uiListener) {
        if (!ShareUtils.isActivityAvailable(activity)) {
            return false;
        }

        return ShareUtils.shareIntent(activity, shareIntent, (title, summary, targetUrl, imageUris, imageOtherUris) -> {
            Context applicationContext = activity.getApplicationContext();
            Tencent tencent = Tencent.createInstance(appId, applicationContext);
            if (tencent == null) {
                return false;
            }
            ArrayList<String> images = ShareUtils.getUrlsFromUris(imageUris);
            if (qzone) {
                tencent.shareToQzone(activity, generateQzoneMessage(title, summary, targetUrl, images), uiListener);
            } else {
                tencent.shareToQQ(activity, generateQQMessage(title, summary, targetUrl, images), uiListener);
            }
            return true;
        }, false);
    }

    /**
     * Builds the QQ bundle. An empty title, summary or target URL is left out rather than stored
     * as an empty string, and only the first image is used.
     */
    private static Bundle generateQQMessage(String title, String summary, String targetUrl, ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();

        boolean titleAvailable = !TextUtils.isEmpty(title);
        boolean summaryAvailable = !TextUtils.isEmpty(summary);
        boolean targetUrlAvailable = !TextUtils.isEmpty(targetUrl);
        boolean imagesAvailable = imageUrls != null && !imageUrls.isEmpty();

        if (titleAvailable) {
            bundle.putString("title", title);
        }
        if (summaryAvailable) {
            bundle.putString("summary", summary);
        }
        if (targetUrlAvailable) {
            bundle.putString("targetUrl", targetUrl);
        }
        if (imagesAvailable) {
            String url = imageUrls.get(0);
            if (url.startsWith("http")) {
                bundle.putString("imageUrl", url);
            } else if (url.startsWith("file")) {
                bundle.putString("imageLocalUrl", url);
            }
        }
        // Without a summary the share is sent as an image-only message
        if (!summaryAvailable) {
            bundle.putInt("req_type", 5);
        } else {
            bundle.putInt("req_type", 1);
        }

        return bundle;
    }

    /**
     * Same as the QQ builder, except that the whole image list is stored, not just the first
     * entry.
     */
    private static Bundle generateQzoneMessage(String title, String summary, String targetUrl, ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();

        boolean titleAvailable = !TextUtils.isEmpty(title);
        boolean summaryAvailable = !TextUtils.isEmpty(summary);
        boolean targetUrlAvailable = !TextUtils.isEmpty(targetUrl);
        boolean imagesAvailable = imageUrls != null && !imageUrls.isEmpty();

        if (titleAvailable) {
            bundle.putString("title", title);
        }
        if (summaryAvailable) {
            bundle.putString("summary", summary);
        }
        if (targetUrlAvailable) {
            bundle.putString("targetUrl", targetUrl);
        }
        if (imagesAvailable) {
            String url = imageUrls.get(0);
            if (url.startsWith("http")) {
                bundle.putStringArrayList("imageUrl", imageUrls);
            } else if (url.startsWith("file")) {
                bundle.putStringArrayList("imageLocalUrl", imageUrls);
            }
        }
        // Without a summary the share is sent as an image-only message
        if (!summaryAvailable) {
            bundle.putInt("req_type", 5);
        } else {
            bundle.putInt("req_type", 1);
        }

        return bundle;
    }

    /**
     * Listener handed to the Tencent SDK. It turns cancel, complete and error into the share
     * flag's canceled, OK or failed result, and ignores the object passed to onComplete.
     */
    static class QQSdkShareUiListener implements IUiListener  {
        private int mFlag;

        QQSdkShareUiListener(boolean qzone) {
            // Qzone share flag : QQ share flag
            mFlag = qzone ? ShareType.SHARE_FLAG_QQ_SDK_QZONE : ShareType.SHARE_FLAG_QQ_SDK;
        }

        @Override
        public void onCancel() {
            ShareResultManager.notifyShareResult(mFlag, ShareIntent.RESULT_CODE_SHARE_RESULT_CANCELED);
        }

        @Override
        public void onComplete(Object o) {
            ShareResultManager.notifyShareResult(mFlag, ShareIntent.RESULT_CODE_SHARE_RESULT_OK);
        }

        @Override
        public void onError(UiError uiError) {
            Log.e(TAG, "share errors: " + uiError.errorDetail);
            ShareResultManager.notifyShareResult(mFlag, ShareIntent.RESULT_CODE_SHARE_RESULT_FAILED);
        }
    }
}
