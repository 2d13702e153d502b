package com.miui.share.wechat;

import android.app.Activity;
import android.content.Intent;

import com.miui.share.ShareIntent;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a link to WeChat (chat or moments) through the WeChat SDK; the result comes back from the
 * WeChat callback activity through {@link #setResult}.
 */
public class WechatShare {
    private static final int FLAG_WECHAT = 65538;
    private static final int FLAG_WECHAT_TIMELINE = 65794;

    private final IWXAPI api;
    private int pendingFlag;

    public WechatShare(Activity activity, String appId) {
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    public boolean shareIntent(Activity activity, Intent intent, boolean moments) {
        return ShareUtils.shareIntent(activity, intent, (title, summary, targetUrl, imageUris, otherUris) -> {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = targetUrl;
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = title;
            message.description = summary;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share" + System.currentTimeMillis();
            req.message = message;
            req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            pendingFlag = moments ? FLAG_WECHAT_TIMELINE : FLAG_WECHAT;
            return api.sendReq(req);
        }, false);
    }

    /**
     * data holds the WeChat answer ("errCode" 0 = shared); null drops a pending share.
     */
    public void setResult(Intent data) {
        if (pendingFlag == 0) {
            return;
        }
        if (data != null) {
            int errCode = data.getIntExtra("errCode", -1);
            ShareResultManager.notifyShareResult(pendingFlag, errCode == 0 ? ShareIntent.RESULT_CODE_SHARE_RESULT_OK
                    : errCode == -2 ? ShareIntent.RESULT_CODE_SHARE_RESULT_CANCELED : ShareIntent.RESULT_CODE_SHARE_RESULT_FAILED);
        }
        pendingFlag = 0;
    }
}
