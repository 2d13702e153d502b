/*
 * Requests a '|'-separated list of Android permissions named in the message and reports the
 * outcome asynchronously under 60047. The synchronous return is code 1 at once, or -6004601 when
 * the split yields no names. A grant sends {"isGrant":"1"}. A denial sends isGrant "0" with the
 * denied names as deniedList, whether it comes from the permission callback or from the
 * explanation dialog's negative button.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求权限模块
 */
public class Message60046 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject paramsObject = appMessage.getContent();

        String permissionsStr = paramsObject.optString("permissions");
        // The pipe is escaped because split takes a regex. For example,
        // "android.permission.CAMERA|android.permission.RECORD_AUDIO" gives two names.
        String[] permissions = permissionsStr.split("\\|");
        // A deniedTip in the message replaces the default denial text from resources.
        String deniedTip = paramsObject.optString("deniedTip", ResourceUtil.getString(context, "TK_PERMISSION_DENIED_COMMON"));
        if (permissions.length < 1) {
            return MessageManager.getInstance().buildMessageReturn(-6004601, "权限格式不正确", null);
        }

        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, deniedTip) {
            @Override
            public void onGrant() {

                JSONObject callbackJsonObj = new JSONObject();
                try {
                    callbackJsonObj.put("isGrant", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                returnMessageResultAsync(callbackJsonObj, 60047);
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                // The base callback's denial handling runs before the result below is built and
                // sent.
                super.onDenied(deniedPermissionList);

                JSONObject callbackJsonObj = new JSONObject();
                try {
                    callbackJsonObj.put("isGrant", "0");
                    callbackJsonObj.put("deniedList", new JSONArray(deniedPermissionList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                returnMessageResultAsync(callbackJsonObj, 60047);
            }

        }, new PermissionTools.PermissionDialogListener() {
            // The positive button sends nothing to the page.
            @Override
            public void onClickPositive(List<String> deniedList) {

            }

            @Override
            public void onClickNegative(List<String> deniedList) {
                // Uses the same shape as onDenied, so the page gets one format whichever way the
                // denial came.
                JSONObject callbackJsonObj = new JSONObject();
                try {
                    callbackJsonObj.put("isGrant", "0");
                    //返回拒绝权限列表
                    callbackJsonObj.put("deniedList", new JSONArray(deniedList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                returnMessageResultAsync(callbackJsonObj, 60047);
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
