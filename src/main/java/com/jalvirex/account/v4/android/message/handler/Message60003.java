/*
 * Handles message 60003 synchronously. It reads rodam, key and userId from the message content and
 * rejects the first empty one with a toast and its own negative code. It then gets a
 * CertificateManager using the LICENSE system config value. With a manager, it calls createP10 for
 * userId with SHA256WithRSA and 2048, and encodes rodam with key through EncryptUtil. It returns
 * status 1 with a one-element array; failures map to -6000304 or -6000305.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.account.v4.mobile.account.certificate.CertificateManager;
import com.jalvirex.account.v4.mobile.account.certificate.util.EncryptUtil;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 60003	指令描述	创建公私钥对返回公钥参数
 * 							参数列表:
 * 							    参数名	                        参数描述	    是否为空	输入要求
 *                              rodam                         随机数	   不可为空   String格式数字
 *                              key                           秘钥	  不可为空	String格式
 *                              userId                        身份ID    不可为空  String格式
 */

public class Message60003 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject json = appMessage.getContent();
        // optString yields an empty string for absent keys, so missing fields are caught by the
        // TextUtils.isEmpty checks rather than arriving as null.
        String rodam = json.optString("rodam");
        String key = json.optString("key");
        String userId = json.optString("userId");

        // Checks run in the order rodam, key, userId, so when several are empty only the first
        // one's code (-6000301, -6000302 or -6000303) is returned.
        if (TextUtils.isEmpty(rodam)) {
            Common.tips(context, "rodam不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000301, "rodam不能为空", null);
        } else if (TextUtils.isEmpty(key)) {
            Common.tips(context, "key不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000302, "key不能为空", null);
        } else if (TextUtils.isEmpty(userId)) {
            Common.tips(context, "userId不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000303, "userId不能为空", null);
        }
        final String license = ConfigManager.getInstance().getSystemConfigValue("LICENSE");
        CertificateManager ctfManager = CertificateManager.getInstance(context, license);

        if (ctfManager != null) {
            JSONArray responseData = new JSONArray();
            // Any exception from createP10, encoding or the JSON puts becomes -6000305, so no
            // partially filled array is returned.
            try {
                //创建密钥
                String pkcs10 = ctfManager.createP10(context, userId, "SHA256WithRSA", 2048);
                JSONObject p10Json = new JSONObject();
                String code = EncryptUtil.encode(rodam, key);
                p10Json.put("code", code);
                p10Json.put("pkcs10", pkcs10);
                // r carries the caller's rodam as received, next to its encoded form in code.
                p10Json.put("r", rodam);
                responseData.put(p10Json);
            } catch (Exception e) {
                Log.e("创建公私钥调用结果异常");
                return MessageManager.getInstance(context).buildMessageReturn(-6000305, "创建公私钥调用结果异常", null);
            }

            // Success uses status 1 with a null message and the array as data.
            return MessageManager.getInstance(context).buildMessageReturn(1, null, responseData);
        } else {
            Common.tips(context, "ctfManager为空,请确认license是否正确");
            return MessageManager.getInstance(context).buildMessageReturn(-6000304, "ctfManager为空", null);
        }
    }

    @Override
    protected boolean isSyncCallBack() {
        return true;
    }
}
