/*
 * Builds share delegates from a share flag and holds one static chosen delegate, which later
 * receives result data and is then closed. newShareDelegate checks the configuration and the
 * activity, maps the flag to a concrete delegate, and attaches the activity. setResult forwards
 * data to the chosen delegate and then clears it through close.
 */
package com.miui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.share.qq.QQShareDelegate;
import com.miui.share.wechat.WechatActionSendShareDelegate;
import com.miui.share.wechat.WechatShareDelegate;
import com.miui.share.weibo.WeiboActionSendShareDelegate;
import com.miui.share.weibo.WeiboSdkShareDelegate;

public class ShareDelegateManager {
    private static final String TAG = "ShareDelegateManager";

    private ShareDelegateManager() {
    }

    static void close() {
        if (gChosenShareDelegate != null) {
            gChosenShareDelegate.close();
            gChosenShareDelegate = null;
        }
    }

    /**
     * Each supported flag maps to one class; the QQ and wechat delegates take a boolean that is
     * true for the qzone and timeline flags. A null configuration or any other flag, such as
     * SHARE_FLAG_WEIBO_SHARE_SDK_SERVER, throws UnsupportedOperationException.
     */
    private static ShareDelegate create(int shareFlag, Bundle configuration) {
        if (configuration != null) {
            if (shareFlag == ShareType.SHARE_FLAG_QQ_SDK_QZONE) {
                return new QQShareDelegate(configuration, true);
            } else if (shareFlag == ShareType.SHARE_FLAG_QQ_SDK) {
                return new QQShareDelegate(configuration, false);
            } else if (shareFlag == ShareType.SHARE_FLAG_WECHAT_SDK) {
                return new WechatShareDelegate(configuration, false);
            } else if (shareFlag == ShareType.SHARE_FLAG_WECHAT_SDK_TIMELINE) {
                return new WechatShareDelegate(configuration, true);
            } else if (shareFlag == ShareType.SHARE_FLAG_WECHAT_ACTION_SEND) {
                return new WechatActionSendShareDelegate(configuration);
            } else if (shareFlag == ShareType.SHARE_FLAG_WEIBO_ACTION_SEND) {
                return new WeiboActionSendShareDelegate(configuration);
            } else if (shareFlag == ShareType.SHARE_FLAG_WEIBO_SDK) {
                return new WeiboSdkShareDelegate(configuration);
            } else if (shareFlag == ShareType.SHARE_FLAG_DEFAULT) {
                return new SystemShareDelegate(configuration);
            } else if (shareFlag == ShareType.SHARE_FLAG_COPY_LINK) {
                return new CopyLinkDelegate(configuration);
            }
        }
        throw new UnsupportedOperationException("The share flag is NOT Support!");

    }

    public static ShareDelegate newShareDelegate(int shareFlag, Bundle configuration,
            Activity activity) {
        ShareDelegate shareDelegate = null;
        // A null configuration or an unavailable activity returns null instead of throwing, so
        // callers must check the result.
        if (null == configuration) {
            return null;
        }

        if (!ShareUtils.isActivityAvailable(activity)) {
            return null;
        }

        // create throws for unsupported flags, and that exception is not caught here.
        shareDelegate = create(shareFlag, configuration);
        shareDelegate.setActivity(activity);
        return shareDelegate;
    }

    static void setResult(Intent data) {
        if (gChosenShareDelegate != null) {
            gChosenShareDelegate.setResult(data);
            // close also nulls the field, so a second setResult call does nothing.
            close();
        }
    }

    private static ShareDelegate gChosenShareDelegate;

    public static void setChosenShareDelegate(ShareDelegate shareDelegate) {
    }
}
