/*
 * Stores one key and its value from the message content in memory storage, encrypted or plain
 * depending on isEncrypt, and replies with code 1 and no data; an empty key is refused with an
 * error code before anything is stored.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.storage.IStorage;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONObject;

/**
 * 保存数据接口（内存存储）
 */

public class Message50040 implements IMessageHandler {


    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonObject = appMessage.getContent();
        String keyName = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        // A missing isEncrypt defaults to 0, so plain storage is used unless the caller sends a
        // value that is neither 0 nor empty, such as 1.
        String isEncrypt = jsonObject.optString("isEncrypt", "0");

        if (TextUtils.isEmpty(keyName)) {
            resultJson = MessageManager.getInstance().buildMessageReturn(
                    -5004001, "字段名不能为空", null);
            return resultJson;
        }

        IStorage storage = new MemoryStorage();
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
