/*
 * Forwards a message from the page to another module through TkMoudleMsgHelper and relays the
 * reply to the caller's callback. handlerMessage returns 1 at once, and the reply arrives later
 * through the asynchronous listener, which first reshapes it into the error_no/results form.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.message.OnMoudleCallBack;
import com.jalvirex.framework.support.message.TkMoudleMsgHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Message50500 implements IMessageHandler {
    /**
     * @Description: 模块消息处理
     */
    private void sendModuleMessage(String sourceModule, String targetModule,
                                   String action, String msgId, String param,
                                   final ICallBack callback) {
        // action must be decimal integer text; otherwise Integer.parseInt throws
        // NumberFormatException, which leaves handlerMessage uncaught.
        TkMoudleMsgHelper.getInstance().setPublicParams(sourceModule, targetModule, Integer.parseInt(action))
                .setAsyncCallBackStr(new OnMoudleCallBack<String>() {
                    @Override
                    public void onCallBack(String result) {
                        try {
                            // An array becomes {"error_no":0,"error_info":"","results":[...]}. An
                            // object without error_no keeps its fields and gains error_no 0, an
                            // empty error_info and "results" holding the original, so {"a":1}
                            // becomes {"a":1,"error_no":0,"error_info":"","results":[{"a":1}]}.
                            // Objects that have error_no, and anything that isn't a JSON object or
                            // array, pass through unchanged.
                            Object object = new JSONTokener(result).nextValue();
                            if (object instanceof JSONArray) {
                                JSONObject moduleResult = new JSONObject();
                                moduleResult.put("error_no", 0);
                                moduleResult.put("error_info", "");
                                moduleResult.put("results", object);
                                result = moduleResult.toString();
                            } else {
                                JSONObject moduleResult = new JSONObject(result);
                                if (!moduleResult.has("error_no")) {
                                    moduleResult.put("error_no", 0);
                                    moduleResult.put("error_info", "");
                                    JSONArray jsonArray = new JSONArray();
                                    jsonArray.put(object);
                                    moduleResult.put("results", jsonArray);
                                    result = moduleResult.toString();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With no callback the reply is dropped.
                        if (callback != null) {
                            callback.callback(result);
                        }
                    }
                }).call(msgId, param);
    }

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject msg = appMessage.getContent();
        String sourceModule = msg.optString("sourceModule");// 本模块名称
        String targetModule = msg.optString("targetModule");// 接收消息模块名称
        String action = msg.optString("action");// 消息类型
        String param = msg.optString("param");// 消息数据
        String msgId = msg.optString("msgNo");// 功能号
        sendModuleMessage(sourceModule, targetModule, action, msgId, param,
                appMessage.getCallBack());
        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }

}
