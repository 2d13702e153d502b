package com.xiaomi.jr.app.wechatshare;

import android.os.Bundle;

import com.miui.share.ShareConstants;
import com.miui.share.ShareResultManager;
import com.miui.share.ShareType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.xiaomi.jr.app.AopSupportConfig;
import com.xiaomi.jr.weixin.WXApiHelper;

/**
 * The share configuration of the app and the hand-over of WeChat's share results.
 */
public class ShareManager {

    /**
     * The share configuration: the app's WeChat id.
     */
    public static Bundle createShareExtras() {
        Bundle extras = new Bundle();
        // The only share setting given: the WeChat id from AopSupportConfig.
        extras.putString(ShareConstants.SHARE_CONFIG_KEY_WECHAT_APP_ID, AopSupportConfig.WECHAT_APP_ID);
        return extras;
    }

    /**
     * WeChat answers a share with a SendMessageToWX response; it is handed to the share results
     * as a WeChat SDK share, with WeChat's error code.
     */
    public static void registerWeixinShareCallback() {
        // The share type packs the SDK channel, shifted by SHARE_SHIFT_CHANNEL, together with the
        // WeChat type; WeChat's error code passes on unchanged.
        WXApiHelper.registerRespCallback(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, (BaseResp resp) ->
                ShareResultManager.notifyShareResult(
                        ShareType.SHARE_TYPE_WECHAT | (ShareType.SHARE_CHANNEL_SDK << ShareType.SHARE_SHIFT_CHANNEL),
                        resp.errCode));
    }
}
