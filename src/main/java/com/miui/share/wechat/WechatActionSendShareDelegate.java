/*
 * Share target that hands a copy of the intent, made by ShareUtils.newShareIntent, to the Wechat
 * package through the system send path.
 */
package com.miui.share.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.miui.share.ShareDelegate;
import com.miui.share.ShareIntent;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;

public class WechatActionSendShareDelegate extends ShareDelegate {

    public WechatActionSendShareDelegate(Bundle shareConfiguration) {
        super(ShareType.SHARE_FLAG_WECHAT_ACTION_SEND, shareConfiguration);
    }

    @Override
    protected boolean shareIntent(Intent shareIntent) {
        ShareUtils.shareIntent(ShareUtils.newShareIntent(shareIntent), getPackageName(), null, mActivity);
        // This path gives no callback, so the result is reported at once as unknown, and true is
        // returned whatever the send did.
        ShareResultManager.notifyShareResult(mShareFlag, ShareIntent.RESULT_CODE_SHARE_RESULT_UNKNOWN);
        return true;
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }

}
