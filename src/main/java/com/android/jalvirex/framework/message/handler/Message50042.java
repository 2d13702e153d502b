/*
 * Saves one key and its value from the message content into a database storage built from the
 * context, encrypted when isEncrypt is anything but 0 or empty, and returns code 1 without data;
 * an empty key is refused first.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.DatabaseStorage;
import com.android.thinkive.framework.storage.IStorage;

import org.json.JSONObject;

/**
 * 保存数据接口（数据库存储）
 */
public class Message50042 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonObject = appMessage.getContent();
        String keyName = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        String isEncrypt = jsonObject.optString("isEncrypt", "0");

        // optString yields an empty string for a missing key, so both absent and blank keys end
        // here with code -5004201, and nothing is saved.
        if (TextUtils.isEmpty(keyName)) {
            resultJson = MessageManager.getInstance().buildMessageReturn(
                    -5004201, "字段名不能为空", null);
            return resultJson;
        }

        IStorage storage = new DatabaseStorage(context);
        if (!TextUtils.isEmpty(isEncrypt) && !isEncrypt.equals("0")) {
            storage.saveEncryptData(keyName, value);
        } else {
            storage.saveData(keyName, value);
        }

        resultJson = MessageManager.getInstance().buildMessageReturn(
                1, null, null);

        return resultJson;
    }

}
