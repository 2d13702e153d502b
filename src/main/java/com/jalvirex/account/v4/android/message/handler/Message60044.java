/*
 * Uploads local files plus plain form fields to an address from the message as one multipart
 * request, and reports the reply asynchronously under 60045. The synchronous path checks the input
 * and returns early with an error code: -6004401 for an empty address, -6004402 for a path that
 * does not exist, and -6004403 when the files text cannot be read as a JSON object. Otherwise it
 * returns code 1 at once. The HTTP callbacks later post either the response JSON or an error
 * object to the initializer's handler, which sends it on.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件模块
 */
public class Message60044 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject paramsObject = appMessage.getContent();
        //模块名称
        String moduleName = paramsObject.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);
        //URL地址
        String urlAddress = paramsObject.optString("urlAddress");
        if (TextUtils.isEmpty(urlAddress)) {
            return MessageManager.getInstance().buildMessageReturn(-6004401, "地址不能为空", null);
        }

        WebViewCompat.syncCookie(context, urlAddress);

        //需要上传的文件
        HashMap<String, FileBody> fileBodyMap = new HashMap<>();
        // files must be JSON object text mapping a form field name to a local path, e.g.
        // {"front":"/sdcard/a.jpg"}. A missing or empty value cannot be parsed as an object, so it
        // ends in -6004403.
        String fileJson = paramsObject.optString("files");
        try {
            JSONObject fileObject = new JSONObject(fileJson);
            Iterator<String> iterator = fileObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = fileObject.optString(key);
                File file = new File(value);
                // The first missing path stops the whole request; nothing is uploaded, including
                // the files already checked.
                if (!file.exists()) {
                    return MessageManager.getInstance().buildMessageReturn(-6004402, "文件" + value + "不存在", null);
                }

                fileBodyMap.put(key, new FileBody(file));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MessageManager.getInstance().buildMessageReturn(-6004403, "上传文件错误", null);
        }

        //其他普通参数
        String stringJson = paramsObject.optString("params");
        HashMap<String, String> stringHashMap = new HashMap<String, String>();
        // params is optional. Unlike files, a parse failure here is only logged, and the upload
        // goes on without any extra fields.
        if (!TextUtils.isEmpty(stringJson)) {
            try {
                JSONObject stringObject = new JSONObject(stringJson);
                Iterator iterator = stringObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = stringObject.optString(key);
                    stringHashMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //超时时间,默认30秒
        int timeOut = paramsObject.optInt("timeout", 30000);

        HttpService.getInstance().multiPartRequest(urlAddress, fileBodyMap, stringHashMap, timeOut, 1, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception e) {
                Log.e("上传失败", e);
                // A failed upload reuses -6004401, the same code as an empty address, and carries
                // the exception message as its text.
                final JSONObject resultObject = MessageManager.getInstance().buildMessageReturnJsonObj(-6004401, e.getMessage(), null);
                // Both outcomes are posted to the initializer's handler before
                // returnMessageResultAsync, so the result is sent from that handler rather than
                // from the network callback.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        returnMessageResultAsync(resultObject, 60045);
                    }
                });
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                Log.d("上传成功");
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        returnMessageResultAsync(jsonObject, 60045);
                    }
                });
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
