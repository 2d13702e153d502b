/*
 * Answers at once whether a gesture pattern exists for an account: it saves the account to
 * preferences, points GestureLockManager at it and returns [{"flag": state}] with the manager's
 * lock state.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.thinkive.gesturelock.GestureLockManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口描述: 查询是否设置了手势密码
 */

public class Message50263 implements IMessageHandler {

    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {

        JSONArray jsonArray = new JSONArray();
        JSONObject dataObj = new JSONObject();

        JSONObject jsonObject = msg.getContent();
        String account = jsonObject.optString("account");
        PreferencesUtil.putString(mContext, "account", account);

        // 手势密码实例
        GestureLockManager mGestureLockManager = GestureLockManager.getInstance(mContext);
        // 设置登录账号名称
        mGestureLockManager.setAccountName(account);

        // Read after setAccountName, so the state belongs to the account from this message.
        String flag = mGestureLockManager.getPatternLockState();
        try {
            dataObj.put("flag", flag);
            jsonArray.put(dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the put fails the array goes back empty rather than without a flag entry.
        return MessageManager.getInstance(mContext).buildMessageReturn(1, null,jsonArray);

    }
}
