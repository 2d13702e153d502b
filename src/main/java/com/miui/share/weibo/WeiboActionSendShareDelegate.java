/*
 * Launches a Weibo share with a plain send intent. The incoming intent is rebuilt by
 * ShareUtils.newShareIntent and started against the package from getPackageName. The result is
 * then reported as unknown straight away, without waiting on any callback.
 */
package com.miui.share.weibo;

import android.content.Intent;
import android.os.Bundle;

import com.miui.share.ShareDelegate;
import com.miui.share.ShareIntent;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareType;
import com.miui.share.ShareUtils;

/**
 * Launch weibo ActionSend share intent directly
 */
public class WeiboActionSendShareDelegate extends ShareDelegate {
    public WeiboActionSendShareDelegate(Bundle shareConfiguration) {
        super(ShareType.SHARE_FLAG_WEIBO_ACTION_SEND, shareConfiguration);
    }

    @Override
    protected boolean shareIntent(Intent intent) {
        intent = ShareUtils.newShareIntent(intent);
        ShareUtils.shareIntent(intent, getPackageName(), null, mActivity);
        // Reported right after launch; nothing else in this class reports a different outcome for
        // this share type.
        ShareResultManager.notifyShareResult(ShareType.SHARE_FLAG_WEIBO_ACTION_SEND, ShareIntent.RESULT_CODE_SHARE_RESULT_UNKNOWN);
        return true;
    }

    @Override
    protected String getPackageName() {
        return "com.sina.weibo";
    }
}
