package com.miui.share.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.miui.share.ShareDelegate;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareUtils;

public class WechatActionSendShareDelegate extends ShareDelegate {

    public WechatActionSendShareDelegate(Bundle shareConfiguration) {
        super(2, shareConfiguration);
    }

    @Override
    protected boolean shareIntent(Intent shareIntent) {
        ShareUtils.shareIntent(ShareUtils.newShareIntent(shareIntent), getPackageName(), null, mActivity);
        ShareResultManager.notifyShareResult(mShareFlag, -2);
        return true;
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }

}
