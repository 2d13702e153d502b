/*
 * Launches a WeChat mini program. If WeChat is not installed it shows a hint toast and returns;
 * otherwise it fills a WXLaunchMiniProgram.Req and sends it through the shared WXApiHelper API.
 */
package com.xiaomi.jr.feature.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.weixin.WXApiHelper;

public class WeiXinMiniProgramLauncher {
    public static void launchMiniProgram(Context context, String userName, String path, int type){
        boolean installWeiXin = AppInfoUtils2.isAppInstalled(context, "com.tencent.mm");
        if (!installWeiXin) {
            Utils.showToast(context, R.string.install_weixin_frist_hint);
            return;
        }
        IWXAPI api = WXApiHelper.getApi(context);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        // The caller's type is used only when FlagSettings.firstFlag is set; otherwise 0 is sent,
        // so a type of 2 becomes 0.
        req.miniprogramType = FlagSettings.firstFlag ? type : 0;
        api.sendReq(req);
    }
}
